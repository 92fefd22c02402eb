/*
 * Represents a reference to one accounting period as a pair of indexes: the fiscal year and the
 * period's position within that year, with -1 marking either one as unset. A shared static
 * instance stands for the whole fiscal calendar. As an atomic field, the class writes the two
 * indexes as single bytes and converts version-0 streams, which stored a field path instead. It
 * also presents the period to expression evaluation and to text-block rendering. Names, dates,
 * locks, year lengths and global period indexes are not held here; each call asks the fiscal
 * calendar returned by FevCommonMain, and the navigation methods build new refs through that
 * calendar.
 */
package com.lanrevel.fev.fevcalendar;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodRefAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevPeriodRefAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevAccountingPeriodExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevAccountingPeriodExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevAccountingPeriodRef extends FevAtomicField implements FevReferencing{

	/**
	 * Type code returned by getTypeConstant; the shared FevType below is built from the same
	 * number.
	 */
	public static int typeConstant  = 46;
	
	/**
	 * Version stamped on every new instance; readSpecializedData dispatches on the stored version,
	 * and a version-0 read upgrades the object to this value.
	 */
	private static byte CURRENT_VERSION = 1;
	
	public static final int PERIOD_INDEX_NOT_SET = -1;
	
	private static FevType type = new FevType(46);
	
	/**
	 * Zero-based fiscal year index, or -1 when unset; the fiscal calendar period uses
	 * FevFiscalYearRef.CALENDAR_PERIOD_FISCAL_YEAR instead.
	 */
	private int fiscalYearIndex = -1;
	
	private int accountingPeriodIndexInFiscalYear = PERIOD_INDEX_NOT_SET;
	
	/**
	 * Sentinel period index that, together with the calendar fiscal-year sentinel, marks
	 * FISCAL_CALENDAR_PERIOD; getPeriodName and getPeriodInternalName test for it.
	 */
	public static int CALENDAR_PERIOD_ACCOUNTING_PERIOD = -2;
	
	/**
	 * Layout script declaring the message AccountingPeriodTextModel under layout
	 * AccountingPeriodMessages, which getPeriodTextModel reads back through
	 * FevLayoutScriptManager.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:AccountingPeriodMessages^^view:messages^^message:AccountingPeriodTextModel:PPP/YYA^^/view^^/layout^";
	
	/**
	 * Shared instance with no parent form that stands for the fiscal calendar as a whole rather
	 * than for one period.
	 */
	public static FevAccountingPeriodRef FISCAL_CALENDAR_PERIOD = new FevAccountingPeriodRef(null);
	
	static {
		// The sentinels are assigned directly because setPeriod would report -2 through Log.fatal,
		// since it accepts only -1 or 0 to 127 for the period.
		FISCAL_CALENDAR_PERIOD.fiscalYearIndex = FevFiscalYearRef.CALENDAR_PERIOD_FISCAL_YEAR;
		FISCAL_CALENDAR_PERIOD.accountingPeriodIndexInFiscalYear = CALENDAR_PERIOD_ACCOUNTING_PERIOD;
	}
	
	/*=================================================================================
	 * Constructor
	 */
	public FevAccountingPeriodRef(FevForm parent, int fiscalYearIndex, int accountingPeriodIndexInFiscalYear) {
		// The version is set before the indexes so that the field is stamped with CURRENT_VERSION,
		// whose layout writeSpecializedData produces.
		super(parent);
		setVersion(CURRENT_VERSION);
		setPeriod(fiscalYearIndex, accountingPeriodIndexInFiscalYear);
	}
	
	/*=================================================================================
	 * Constructor
	 */
	public FevAccountingPeriodRef(FevForm parent) {
		this(parent, -1, PERIOD_INDEX_NOT_SET);
	}
	
	
	public int getTypeConstant() {
		return typeConstant;
	}
	
	/*=================================================================================
	 * getEditSpec
	 */
	public FevEditSpec getEditSpec() {
		Log.fatal("not implemented yet");
		return null;
	}

	/*=================================================================================
	 * isIntrinsicallyHiddenFromDataEntry
	 */
	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry(){return true;}
	
	/*=================================================================================
	 * getFiscalYearIndex
	 */
	public int getFiscalYearIndex() {
		return fiscalYearIndex;
	}
	
	/*=================================================================================
	 * getAccountingPeriodIndexInFiscalYear
	 */
	public int getAccountingPeriodIndexInFiscalYear(){
		return accountingPeriodIndexInFiscalYear;
	}

	/*=================================================================================
	 * setPeriod
	 */
	public void setPeriod(int fiscalYearIndex, int accountingPeriodIndex){
		// Validates each index unless it is -1 (unset), keeping stored values between 0 and 127,
		// so that writeSpecializedData can cast them to a single signed byte without loss;
		// out-of-range values are reported but still stored.
		if(fiscalYearIndex != -1){
			if (fiscalYearIndex < 0 || fiscalYearIndex > 127) {
				Log.fatal("Fiscal year index either negative or greater than 127: %d", fiscalYearIndex);
			}
		}
		
		if(accountingPeriodIndex != PERIOD_INDEX_NOT_SET){
			if(accountingPeriodIndex < 0 || accountingPeriodIndex > 127){
				Log.fatal("Accounting period index either negative or greater than 127: %d", accountingPeriodIndex);
			}
		}
		
		this.fiscalYearIndex = fiscalYearIndex;
		this.accountingPeriodIndexInFiscalYear = accountingPeriodIndex;
	}
	
	/*=================================================================================
	 * isFiscalCalendarPeriod
	 */
	public boolean isFiscalCalendarPeriod(){
		return fiscalYearIndex == FevFiscalYearRef.CALENDAR_PERIOD_FISCAL_YEAR;
	}
	
	
	/*=================================================================================
	 * hashCode
	 */
	public int hashCode(){
		// Packs both indexes into one int, so fiscal year 2 with period 5 gives 2 * 20 + 5 = 45;
		// equals relies on this value alone.
		return fiscalYearIndex * 20 + accountingPeriodIndexInFiscalYear;
	}
	
	
	/*=================================================================================
	 * getStatefulText
	 */
	public FevStatefulText getStatefulText(){
		
		Log.fatal("getStatefulText() not implemented in class FevAccountingPeriodRef");
		return null;
	}

	/*=================================================================================
	 * setValueFromStatefulText
	 */
	public void setValueFromStatefulText(FevStatefulText statefulText){
		Log.fatal("setValueFromStatefulText() not implemented in class FevAccountingPeriodRef");
	}
	
	/*=================================================================================
	 * getTextBlockModel
	 */
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
			FevDBState dbState) {
		if(textBlockTermReportFormatSpec != null){
			Log.fatal("FevAccountingPeriodRef cannot have a format spec. Class:%s", textBlockTermReportFormatSpec.getClassName());
		}
		// With no format spec, the result is the same fixed-pattern model as the no-argument
		// overload.
		return getTextBlockModel();
	}

	
	/*=================================================================================
	 * getTextBlockModel
	 */
	public FevTextBlock getTextBlockModel(){
		// The model is a fixed five-character pattern in the Formever font, not the actual period
		// name.
		FevString dataPattern = new FevString("AAAAA");
		return new  FevTextBlock(dataPattern, FevFont.getFormeverFont());
	}
	
	/*=================================================================================
	 * getTextBlock
	 */
	public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		
		if(textBlockTermReportFormatSpec != null){
			Log.fatal("Text block term format spec cannot be used with FevAccountingPeriodRef");
		}
		
		// The block is sized from the period name at 10 units per character and 20 high; for
		// example, an 8-character name gives 80 by 20.
		int maxLength = getPeriodName().length();
		FevTextBlock parent = null;
		FevTextBlock textBlock = new FevTextBlock(parent, new FevDimension(maxLength*10, 20));
		return textBlock.getCopyWithAddedTextBlockElement(getPeriodName());
	}
	
	/*=================================================================================
	 * equals
	 */
	public boolean equals(Object o){		
		
		if(!(o instanceof FevAccountingPeriodRef)){
			return false;
		}
		
		// Two refs count as equal when their hashCode values match, that is, when fiscalYearIndex
		// * 20 + accountingPeriodIndexInFiscalYear is the same for both.
		FevAccountingPeriodRef compareePeriodRef  = (FevAccountingPeriodRef)o;
		return hashCode() == compareePeriodRef.hashCode();
	}
	
	/*=================================================================================
	 * createDefaultFieldAncillaryData
	 */
	public void createDefaultFieldAncillaryData(FevString label){
		FevDBState dbState = getDBState();
		// The new ancillary data is left mutable and filled with defaults from the label and the
		// current database state before being attached to this field.
		FevPeriodRefAncillaryData periodRefAncillaryData = new FevPeriodRefAncillaryData(this);
		periodRefAncillaryData.setImmutable(false);
		periodRefAncillaryData.setDefaultValues(label, dbState);
		setFieldAncillaryData(periodRefAncillaryData);
	}
	
	/*=================================================================================
	 * constructFieldAncillaryDataFromInputStream
	 */
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException{
		// Builds the ancillary data bound to this field from the stream; used in place of the
		// default data when the field is read back.
		return FevPeriodRefAncillaryData.constructFevPeriodRefAncillaryDataFromInputStream(this, in);
	}
	
	/*=================================================================================
	 * constructAtomicFieldPanel
	 */
	public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel){
		new FevPeriodRefAtomicFieldPanel(parentClerkedPanel, this);	
	}
	
	/*=================================================================================
	 * getPeriodRefAncillaryData
	 */
	public FevPeriodRefAncillaryData getPeriodRefAncillaryData(){
		FevFieldAncillaryData fieldAnciallaryData = getFieldAncillaryData();
		// Callers rely on this field's ancillary data always being a FevPeriodRefAncillaryData;
		// any other class is reported before the cast.
		if(!(fieldAnciallaryData instanceof FevPeriodRefAncillaryData)){
			Log.fatal("Expecting FevPeriodRefAncillaryData found %s", fieldAnciallaryData.getClass());
		}
		return (FevPeriodRefAncillaryData)fieldAnciallaryData;
	}
	
	/*=================================================================================
	 * copyFieldAncillaryData
	 */
	protected void copyFieldAncillaryData(FevField receiverField){
		// The receiver must itself be a FevAccountingPeriodRef; the copied ancillary data is bound
		// to the receiver rather than to this field.
		FevAccountingPeriodRef receiverPeriodRef = (FevAccountingPeriodRef) receiverField;
		FevPeriodRefAncillaryData periodRefAncillaryData = getPeriodRefAncillaryData();
		receiverPeriodRef.setFieldAncillaryData(periodRefAncillaryData.copy(receiverPeriodRef));
	}


	/*=================================================================================
	 * getType
	 */
	public FevType getType(){
		return type;
	}
	
	/*=================================================================================
	 * getPeriodIndex
	 */
	public int getPeriodIndex(){
		// Converts this ref into the period's global index across the whole fiscal calendar;
		// getNextPeriod, isLocked and getPeriodInternalName depend on it.
		return FevCommonMain.returnFevFiscalCalendar().getIndexOfPeriod(this);
	}
	
	/*=================================================================================
	 * getFiscalYearRef
	 */
	public FevFiscalYearRef getFiscalYearRef(){
		// A new fiscal-year ref is built on each call, sharing this field's parent form.
		return new FevFiscalYearRef(getParentForm(), fiscalYearIndex);
	}
	
	/*=================================================================================
	 * getPeriodCodeString
	 */
	public FevString getPeriodCodeString(){
		// The code joins the fiscal year number (index + 1) to the period number (index as
		// stored), each laid out at its configured code length; for example, year index 2 and
		// period 5 give the year number 3 followed by the period number 5.
		FevString fiscalYearNumber = new FevString(fiscalYearIndex + 1, false, 1, FevFiscalYearNumber.getFiscalYearCodeLength());
		FevString periodNumber = new FevString(accountingPeriodIndexInFiscalYear, false, 1, FevPeriodNumber.getPeriodSegmentCodeLength());
		return fiscalYearNumber.concat(periodNumber);
	}
	
	/*=================================================================================
	 * hasReference
	 */
	public boolean hasReference(){
		// A reference exists only when both indexes are set; a half-set ref reports none.
		return fiscalYearIndex != -1 && accountingPeriodIndexInFiscalYear != PERIOD_INDEX_NOT_SET;
		
	}

	
	/*=================================================================================
	 * getFormTypeOfReferencedDataEntryForm
	 */
	public FevString getFormTypeOfReferencedDataEntryForm() {
		
		// all accounting period forms have same form type
		return FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE;
	}

	/*=================================================================================
	 * getCodeOfReferencedDataEntryForm
	 */
	public FevString getCodeOfReferencedDataEntryForm() {
		// The code of the referenced form is this period's year-plus-period code string, so
		// lookups by form type and code land on the matching period form.
		return getPeriodCodeString();
	}
	
	/*=================================================================================
	 * getMasterFormOfReferencedDataForm
	 */
	public FevMasterForm getMasterFormOfReferencedDataForm(FevDBState dbState){
		// Every period ref resolves to the single master form registered for the calendar
		// accounting-period form type.
		return FevMasterForm.getMasterFormFromFormType(getFormTypeOfReferencedDataEntryForm(), dbState);
	}
	
	/*=================================================================================
	 * getReferenceFieldPath
	 */
	public FevFieldPath getReferenceFieldPath(){
		return null;
		
	}

	
	/*=================================================================================
	 * compareTransactionCodeToThisPeriod
	 * 		@return -1 if this period < transaction code's period
	 * 				 0 if this period == transaction code's period
	 * 				 1 if this period > transaction code's period
	 *
	 */
	public int compareTransactionCodeToThisPeriod(FevString transactionCode){
		// The transaction code must have the full transaction form code length; its leading
		// characters are then read as the year segment followed by the period segment.
		if(transactionCode.length() != FevSequenceCode.getTransactionFormCodeLength()){
			Log.fatal("Transaction code wrong length: " + transactionCode.length() + " Code: " + transactionCode);
		}
		
		int fiscalYearCodeLength = FevFiscalYearNumber.getFiscalYearCodeLength();
		int periodSegmentCodeLength = FevPeriodNumber.getPeriodSegmentCodeLength();
		
		
		FevString fiscalYearCode = transactionCode.substring(0, fiscalYearCodeLength);
		FevString periodCode = transactionCode.getSection(fiscalYearCodeLength, periodSegmentCodeLength);
		
		int fiscalYearIndexOfTransactionCode = FevFiscalYearNumber.getFiscalYearIndexFromFiscalYearCode(fiscalYearCode);
		
		int periodIndexInFiscalYearOfTransactionCode = FevPeriodNumber.getPeriodIndexFromPeriodCode(periodCode);
		
		// Fiscal years decide the comparison first, and periods are compared only within the same
		// year; for example, this ref (2, 5) against a code for year index 2, period index 7 gives
		// a period difference of -2, so the method returns -1.
		int fiscalYearDifference = 	this.fiscalYearIndex - fiscalYearIndexOfTransactionCode;
		if(fiscalYearDifference != 0){
			return fiscalYearDifference > 0 ? 1 : -1;
		}
		
		int periodDifference = this.accountingPeriodIndexInFiscalYear - periodIndexInFiscalYearOfTransactionCode;
		if(periodDifference == 0){
			return 0;
		} else {
			return periodDifference > 0 ? 1: -1;
		}
	}
	
	/*=================================================================================
	 * getFevPeriodCode
	 */
	public FevPeriodNumber getFevPeriodCode(){
		// The period number has no parent form and carries only the in-year period index, not the
		// fiscal year.
		FevPeriodNumber periodNumber = new FevPeriodNumber(null);
		periodNumber.setPeriodByIndexInFiscalYear(this.accountingPeriodIndexInFiscalYear);
		return periodNumber;
	}


	/*=================================================================================
	 * getReferencedSubForm
	 */
	public FevDataEntrySubForm getReferencedSubForm() {
		Log.fatal("not implemented yet");
		return null;
	}

	/*=================================================================================
	 * copyFieldData
	 */
	public FevField copyFieldData(FevForm parent) {
		// Indexes are copied directly instead of going through setPeriod, so a copy of the fiscal
		// calendar period keeps its sentinels without triggering validation.
		FevAccountingPeriodRef copyPeriodRef = new FevAccountingPeriodRef(parent);
		copyPeriodRef.fiscalYearIndex = this.fiscalYearIndex;
		copyPeriodRef.accountingPeriodIndexInFiscalYear = this.accountingPeriodIndexInFiscalYear;
		return copyPeriodRef;
	}

	
	/*=================================================================================
	 * getLastDayInPeriod
	 */
	public FevDate getLastDayInPeriod(){
		// Both period boundary dates come from the fiscal calendar rather than from this ref.
		FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar(); 
		return fevFiscalCalendar.getDateOfLastDayInPeriod(this);
	}
	
	public FevDate getFirstDayInPeriod(){
		FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		return fevFiscalCalendar.getDateOfFirstDayInPeriod(this);
	}
	
	public FevCalendarDateInterval getCalendarDateInterval(){
		FevDate startDate = getFirstDayInPeriod();
		if(startDate.hashCode() == 2891){
			Log.info("Here");
		}
		// Both ends come from the fiscal calendar, so the interval covers the period's first
		// through last day inclusive.
		return new FevCalendarDateInterval(getFirstDayInPeriod(), getLastDayInPeriod());
	}
	
	
	/*=================================================================================
	 * getPreviousPeriod
	 */
	public FevAccountingPeriodRef getPreviousPeriod(){
		// The result gets this ref's parent form, while getPreviousYEP builds its result with
		// none.
		FevAccountingPeriodRef previousPeriod = new FevAccountingPeriodRef(getParentForm());
		int fiscalYearIndexofPreviousPeriod = this.fiscalYearIndex;
		int periodIndexOfPreviousPeriodRelativeToFiscalYear = this.accountingPeriodIndexInFiscalYear;
		
		// Within a year, the previous period is simply one index lower; for example, (3, 4) gives
		// (3, 3).
		if(periodIndexOfPreviousPeriodRelativeToFiscalYear > 0){
			previousPeriod.setPeriod(fiscalYearIndexofPreviousPeriod, periodIndexOfPreviousPeriodRelativeToFiscalYear - 1);
			return previousPeriod;
		} else {
			
			// From the first period of a year, the previous period is the last period of the prior
			// year, taken from the fiscal calendar; for example, (3, 0) gives (2, last period of
			// year 2). There is none before fiscal year 0.
			fiscalYearIndexofPreviousPeriod --;
			if(fiscalYearIndexofPreviousPeriod < 0){
				return null;
			}
			int lastPeriodInFiscalYear = FevCommonMain.returnFevFiscalCalendar().getPeriodIndexOfLastPeriodRelativeToFiscalYear(fiscalYearIndexofPreviousPeriod);
			previousPeriod.setPeriod(fiscalYearIndexofPreviousPeriod, lastPeriodInFiscalYear);
			
			return previousPeriod;
		}
	}

	
	/*=================================================================================
	 * getNextPeriod
	 */
	public FevAccountingPeriodRef getNextPeriod(){
		// Unlike getPreviousPeriod, this steps through the global period index and then resolves
		// the next index to a ref by going through the period's name.
		int periodIndex = getPeriodIndex();
		
		periodIndex++;
		
		int nextPeriodIndex = periodIndex;
		int lastPeriodIndex = FevCommonMain.returnFevFiscalCalendar().getIndexOfLastPeriod();
		
		// Stepping past the calendar's last period yields null rather than wrapping around.
		if(nextPeriodIndex > lastPeriodIndex){
			return null;
		}
		FevString nextPeriodName = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(nextPeriodIndex);
		return FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodName(nextPeriodName);
		
	}
	
	/*=================================================================================
	 * isYEP
	 */
	public boolean isYEP(){
	
		// True when this period's in-year index equals the last in-year index that the fiscal
		// calendar reports for this fiscal year.
		int lastPeriodInFiscalYear = FevCommonMain.returnFevFiscalCalendar().getPeriodIndexOfLastPeriodRelativeToFiscalYear(this.fiscalYearIndex);
		return lastPeriodInFiscalYear == accountingPeriodIndexInFiscalYear;
	}
	
	/*=================================================================================
	 * isYSP
	 */
	public boolean isYSP(){
		// True for the first period of any fiscal year, index 0.
		return accountingPeriodIndexInFiscalYear == 0;
	}
	
	
	/*=================================================================================
	 * getPreviousYEP
	 */
	public FevAccountingPeriodRef getPreviousYEP(){
		// Fiscal year 0 has no prior year, so there is no earlier YEP.
		if(fiscalYearIndex == 0){
			return null;
		}
		int previousYEPFiscalYearIndex = fiscalYearIndex - 1;
		int lastPeriodInFiscalYear = FevCommonMain.returnFevFiscalCalendar().getPeriodIndexOfLastPeriodRelativeToFiscalYear(previousYEPFiscalYearIndex);
		
		// The result points at the last period of the prior fiscal year and has no parent form.
		return new FevAccountingPeriodRef(null, previousYEPFiscalYearIndex, lastPeriodInFiscalYear);

	}
	
	/*=================================================================================
	 * getPreviousPeriodSkippingYEP
	 */
	public FevAccountingPeriodRef getPreviousPeriodSkippingYEP(){
		FevAccountingPeriodRef previousPeriod = getPreviousPeriod();
		// If the previous period is the last period of its year, one more step back is taken; for
		// example, (3, 0) goes to (2, last), which is a YEP, so the result is (2, last - 1).
		if(previousPeriod != null && previousPeriod.isYEP()){
			return previousPeriod.getPreviousPeriod();
		}
		
		return previousPeriod;
	}

	/*=================================================================================
	 * getTypeOfReferencedSubForm
	 */
	public FevType getTypeOfReferencedSubForm(FevDBState dbState) {
		// The referenced sub-form type is built from the calendar accounting-period form type and
		// the given database state.
		return new FevType(39, new FevTypeParameterMasterFormSpec(
				FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, dbState));
	}
	
	/*=================================================================================
	 * getPeriodName
	 */
	public FevString getPeriodName() {
		
		// The fiscal calendar period has a fixed static name; every other period is named by the
		// fiscal calendar.
		if(this.accountingPeriodIndexInFiscalYear == CALENDAR_PERIOD_ACCOUNTING_PERIOD){
			return FevFiscalCalendar.getFiscalCalendarPeriodName();
		}
		
		return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(this);
	}
	
	/*=================================================================================
	 * getPeriodInternalName
	 */
	public FevString getPeriodInternalName() {
		
		// "FY" is returned for the fiscal calendar period. Every other period returns "P" and its
		// index in the fiscal calendar, so each period keeps a desk of its own.
		if(this.accountingPeriodIndexInFiscalYear == CALENDAR_PERIOD_ACCOUNTING_PERIOD){
			return new FevString("FY");
		} else {
			return new FevString("P" + getPeriodIndex());
		}
		
	}
	

	/*=================================================================================
	 * getPeriodTextModel
	 */
	public static FevString getPeriodTextModel(){
		// Reads the AccountingPeriodTextModel message from the layout declared in MESSAGE_SCRIPT.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AccountingPeriodTextModel");
	}
	
	
	/*=================================================================================
	 * isLocked
	 */
	public boolean isLocked(){
		// Locks are held per global period index in the fiscal calendar, not per year-and-period
		// pair.
		return FevCommonMain.returnFevFiscalCalendar().isPeriodLocked(getPeriodIndex());
	}

	/*=================================================================================
	 * toStringValue
	 */
	public FevString toStringValue() {
		return getPeriodName();
	}
	
	/*=================================================================================
	 * toString
	 */
	public String toString(){
		// The unset check runs first, so a half-set ref prints as not set; the fiscal calendar
		// period prints a marker instead of a code, and every other ref prints its code string.
		if(fiscalYearIndex == -1 || accountingPeriodIndexInFiscalYear == PERIOD_INDEX_NOT_SET){
			return "<NOT SET>";
		} else {
			if(isFiscalCalendarPeriod()){
				return "<FISCAL CALENDAR PERIOD>";
			}
			return getPeriodCodeString().toString();
		}
	}

	/*=================================================================================
	 * getExpressionResult
	 */
	public FevAccountingPeriodExpressionResult getExpressionResult(FevExecutionContext executionContext) {
	
		// The result type is always a fresh accounting-period result type, whatever the database
		// state.
		return new FevAccountingPeriodExpressionResult(
				getExpressionResultType(executionContext.getDBState()), 
				this);	
	}

	/*=================================================================================
	 * getExpressionResultType
	 */
	public FevAccountingPeriodExpressionResultType getExpressionResultType(FevDBState dbState) {
		return new FevAccountingPeriodExpressionResultType(); 
	}
	
	/*=================================================================================
	 * writeSpecializedData
	 */
	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		// Each index is written as one byte, a layout that readSpecializedDataVersion1 reads back
		// in the same order.
		out.writeByte((byte) fiscalYearIndex);
		out.writeByte((byte)accountingPeriodIndexInFiscalYear);
	}

	/*=================================================================================
	 * readSpecializedData
	 */
	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		
		// The stored version picks the reader, so streams written in both the old and the current
		// layout can still be loaded.
		switch(getVersion()){
		case 0: readSpecializedDataVersion0(in); break;
		case 1: readSpecializedDataVersion1(in); break;
		default:
			Log.fatal("Unknown version for FevFiscalYearRef: %d", getVersion());
		}
		
	}
	
	/*=================================================================================
	 * readSpecializedDataVersion1
	 */
	public void readSpecializedDataVersion1(FevInputStream in) throws FevStreamException {
		// Year comes before period, matching the order that writeSpecializedData uses.
		fiscalYearIndex = in.readByte();
		
		accountingPeriodIndexInFiscalYear = in.readByte();
	}

	/*=================================================================================
	 * readSpecializedDataVersion0
	 */
	public void readSpecializedDataVersion0(FevInputStream in) throws FevStreamException {
		
		// Version-0 streams hold a form type, a code and an optional field path; only the field
		// path is used to rebuild the indexes.
		FevString formType = in.readFevString();
		
		if(formType.length() == 0){
			Log.fatal("Zero length form type.");
		}
		
		// stored code is not needed
		in.readFevString();
		
		FevFieldPath fieldPath = null;
		// The marker read here tells whether a field path follows, and a path is followed by a
		// closing marker.
		short nextMarker = in.readMarker((short) 2330, (short) 2332);
		
		if(nextMarker == 2330){
			fieldPath = new FevFieldPath();
			fieldPath.read(in);
			in.readMarker((short) 2331);
		} else {
			fieldPath = null;
		}
		
		// Without a field path, the ref is left unset; with one, the year comes from node 1 and
		// the period from node 3 plus one.
		if(fieldPath == null){
			fiscalYearIndex = -1;
			accountingPeriodIndexInFiscalYear = PERIOD_INDEX_NOT_SET;
		} else {
			fiscalYearIndex = fieldPath.getNodeIndex(1);
			accountingPeriodIndexInFiscalYear = fieldPath.getNodeIndex(3) + 1;
		}
			
			
		// The object is marked as version 1, the layout that writeSpecializedData emits, so later
		// writes match the fields just converted.
		setVersion((byte)1);
	}

	/*=================================================================================
	 * generateTestData
	 */
	@Override
	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in FevAccountingPeriodRef");
	}

	/*=================================================================================
	 * setSampleValue
	 */
	@Override
	public void setSampleValue() {
		Log.fatal("Method setSampleValue not implemented yet in FevAccountingPeriodRef");
	}

	/*=================================================================================
	 * getStaticMessageScript
	 */
	public static FevString getStaticMessageScript() {
		// Gives the layout script that defines this class's messages, for registration with the
		// layout machinery.
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/*=================================================================================
	 * getMessageLayoutID
	 */
	public static String getMessageLayoutID(){
		return "AccountingPeriodMessages";
	}

	/*=================================================================================
	 * canFieldAcceptImportData
	 */
	public boolean canFieldAcceptImportData(){
		// Period refs take no imported data, which is why canFieldBeEnteredWithGivenInput reports
		// any attempt through Log.fatal.
		return false;
	}
	
	/*=================================================================================
	 * canFieldBeEnteredWithGivenInput
	 */
	public boolean canFieldBeEnteredWithGivenInput(FevString input,
			FevDBState dbState){
		Log.fatal("Cannot import data into FevAccountingPeriodRef (%s) ", input);
		return false;
	}

	

	/*=================================================================================
	 * getSpecializedJSONObject
	 */
	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}

}
