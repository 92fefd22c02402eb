package com.lanrevel.fevgdi.currencywidget;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyConversionFactor;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.currency.FevCurrencyExchangePanelClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

//*******************************************************************************
//
//                 The Currency Exchange.
//
//*******************************************************************************

public class FevCurrencyExchangePanel extends FevLayoutClerkedPanel {

	private final float SCALE = 1.5f;
	public static final int POST_BUTTON_ID = 12001;
	
	private FevParseContext parseContext;

	private FevImageLibrary currencyExchangeFlags;

	private FevStatefulText homeCurrencyCodeStatefulText = new FevStatefulText(FevString.EMPTY, 0);

	/** The currency exchange home currency. */
	private FevCurrencyUnit homeCurrency;

	/**
	 * Not null only between a trading currency pick and its confirmation or cancellation. It
	 * drives several group visibilities.
	 */
	private FevTradingCurrency chosenTradingCurrency;

	// This controls entering of exchange rates.
	private boolean locked = true;

	/**
	 * Flags for the chooser toggles and the two-step home currency confirmation, read by the group
	 * visibility rules.
	 */
	private boolean homeCurrencyChoiceInProgress = false;
	private boolean tradingCurrencyChoiceInProgress = false;
	private boolean homeCurrencyConfirmationInProgress = false;
	private boolean homeCurrencyInstallationInProgress = false;

	/**
	 * One entry per trading currency index, filled only in a normal period.
	 */
	private ArrayList<FevTradingCurrencyEditState> tradingCurrencyEditStates = new ArrayList<FevTradingCurrencyEditState>();

	//*************************************************************************
	//*************************** LAYOUT SCRIPT *******************************
	//*************************************************************************

	private static final String LAYOUT_SCRIPT =
		//*************************************** allGroup ***************************************
		"^layout:CurrencyExchangePanelLayout^" +
			"^view:init^" + 
			"^group:allGroup:indent;10:backgroundColor;transparent:fontsize;3^" +
			//************************** fiscalCalendarNotSetUpGroup ***************************
				"^group:fiscalCalendarNotSetUpGroup:indent;2^\n" +
				"\nBefore the home currency can be set the\n" +
				"\nfiscal calendar must be started with at \n" +
				"\nleast one fiscal year.\n" +
				"\n1. Go to the fiscal calendar manager\n" +
				"\nand set up your starting fiscal years.\n" +
				"\n2. Then return here to define your\n" +
				"\nhome currency.\n" +
				"\n\n" +
				"\nYou will not be able to go to a regular\n" +
				"\naccounting period until these two steps are\n" +
				"\ncompleted. " +
				"^/group^" + 
			//****************** hasCurrenciesButFiscalCalendarNotSetUpGroup *******************
				"^group:hasCurrenciesButFiscalCalendarNotSetUpGroup:indent;2^\n" +
				"\nThe fiscal calendar has not been set up yet.\n" +
				"\nThis Form Kit has currency forms defined. \n" +
				"\nThese currencies will be active once you\n" +
				"\nhave set up at least one fiscal year. " +
				"^/group^" + 
			//******************************* fiscalCalendarPeriod *****************************
				"^group:fiscalCalendarPeriod^" + 
				//************************************ homeCurrencyNotSet ***********************************
					"^group:homeCurrencyNotSet^\n" +
						"\n Please ensure that your home currency is set correctly.\n" +
						"\n We have to advise you that once you have confirmed your home currency\n" +
						" it CANNOT be changed.\n" +
						"\n So please make sure it is the one you wish to do ALL your Formever\n" +
						" processing under.\n" + 
						"\n Your home currency is currently set to:  \n" +
		
						"\n         ^image:homeCurrencyFlagImage:home^  ~homeCountryName~  ~homeCurrencyName~  ~homeCurrencyCode~  ~homCurrencySymbol~ \n" +
		
						//************************* homeCurrencyChooserGroup ***************************
						"^group:homeCurrencyChooserGroup^" +
						"         ^currencyChooser:homeCurrencyChooser:Change home currency^ " +
						"^/group^" +
						//************************* confirmHomeCurrencyGroup ***************************
						"^group:confirmHomeCurrencyGroup^" +
							"\n\n\n" +
							"\n         ^choice:homeCurrencyConfirmationChoice:CONFIRM HOME CURRENCY^  " +
						"^/group^" +
						
						"^group:finalConfirmationHomeCurrencyGroup^" +
							"\n    AFTER FINAL CONFIRMATION THE HOME CURRENCY CANNOT BE CHANGED\n" +
							"\n      ^choice:homeCurrencyInstallationChoice:FINAL CONFIRMATION^ " +
							"\n\n      ^choice:cancelHomeCurrencyConfirmationChoice:CANCEL CONFIRMATION^  " +
						"^/group^ " +
					"^/group^" +
				//******************** fiscalCalendarSetUpAndHomeCurrencyDefinedGroup ***************************
				"^group:fiscalCalendarSetUpAndHomeCurrencyDefinedGroup^" +
					"\n\n Your home currency is: \n" +
					"  ^image:homeCurrencyFlagImage:home^        ~homeCountryName~ ~homeCurrencyName~ ~homeCurrencyCode~ ~homCurrencySymbol~ " +
					//************************************* noFormKitBaseGroup ********************************
					"^group:noFormKitBaseGroup^" +
						"\n\n\n\n" +
						" If you desire a multi-currency system \n" +
						" you can enter trading currencies below.  " +
					"^/group^" +
					//************************************* formKitBaseGroup ********************************
					"^group:formKitBaseGroup^" +
						"\n\n" + 
						"\nThis system is based on a form kit which has ~numberFormKitTradingCurrencies~\n" +
						"trading currencies. You will have to define at least that\n" +
						"many trading currencies before continuing." +
					"^/group^" +
					"\n\n\n" +
					"\n The currency exchange has a lock to stop accidental adding of trading\n" +
					" currencies. Before you can add a trading currency you must unlock \n" +
					" the currency exchange below.\n\n " +
					"Lock status: ^choice:lock:Allow additions of new currencies;No additions of new currencies allowed^" +
					//***************************************** addAndFileGroup ********************************
					"^group:addAndFileGroup^ \n" +
					" ^currencyChooser:tradingCurrencyChooser:Click here to add trading currency.^" +
					"^/group^" +
					//***************************************** confirmAddTradingCurrencyGroup ********************************
					"^group:confirmAddTradingCurrencyGroup^ \n" +
					" You have chosen to add the following trading currency: \n" +
					"\n     ^image:selectedTradingCurrencyFlagImage:trading^ ~selectedTradingCurrencyCountryName~ ~selectedTradingCurrencyName~ ~selectedTradingCurrencyCode~\n" +
					"\n Once added a trading currency cannot be removed.\n Confirm or cancel your choice:   " +
					"\n\n                  ^choice:confirmAddTradingCurrency:Confirm^   ^choice:cancelAddTradingCurrency:Cancel^" +
					"^/group^" +
					//***************************************** tradingCurrencyList ********************************
					"^group:tradingCurrencyList^" +
						"^list:currencies^" + 
						"^beforeFirst^ " + 
						"\n\n                     TRADING CURRENCIES   " + 
						"^/beforeFirst^" +
						"^each^" +
							"\n^ListItem^" +
						"^/each^" +
						"^/list^ " + 
					"^/group^ " +
				"^/group^ " +
				"^group:homeCurrencySet^ ^/group^ " +
				"^/group^" +
				//************************************ normalPeriod ***********************************
				"^group:normalPeriod^\n" +
				"Exchange Rates for accounting period: ~accounting period~ \n" +
				"^group:homeCurrencySet^Your home currency is:    ^image:homeCurrencyFlagImage:home^ ~homeCountryName~ ~homeCurrencyName~ ~homeCurrencyCode~ ~homCurrencySymbol~ \n" +
				"^/group^  ^group:singleCurrency^  \n" +
				"\n\n\n" +
				"\n" +
				"            THIS IS A SINGLE CURRENCY SYSTEM.^/group^" +
				//************************************ multi-currency group ***********************************
				"  ^group:multiCurrencyLockGroup^  \n" +
				"Lock status: ^choice:lock:Allow changes to exchange rates;No changes to exchange rates allowed^" + 
				"^/group^  ^group:noRightsToChangeExchangeRates^  \n" +
				" Exchange rates are locked. You do not have authorization to modify them." +
				"^/group^  ^group:multiCurrencyFileChangesOrRestoreGroup^  \n" +
				"   ^choice:fileExchangeRates:file changes to exchange rates^" +
				"   ^choice:restoreExchangeRates:restore exchange rates to last saved^" +
				"^/group^  ^group:tradingCurrencyList^" +
					"^list:currencies^" + 
					"^beforeFirst^ " + 
					"\n\n                     TRADING CURRENCIES    \n" +
					" ------------------- Currency -------------------      ----Exchange Rate---- \n" + 
					"^/beforeFirst^" +
					"^each^" +
						"\n^ListItem^" +
					"^/each^" +
					"^/list^ " + 
				"^/group^" +
			"^/group^" +	
			"^messageDisplay:FilingErrors^" +
		"^/group^" +
	"^/view^" +
	"^/layout^";
	
	// The font used to display this dialog.
	private static FevFont currencyExchangeLayoutFont;

	//*************************************************************************
	//************************** MESSAGE SCRIPT ******************************
	//*************************************************************************

	private static final String MESSAGE_SCRIPT =
		"^layout:CurrencyExchangePanelMessages^" +
		"^view:messages^" +
			"^message:locked:CURRENCY EXCHANGE IS LOCKED^" + 
			"^message:unlocked:CURRENCY EXCHANGE IS UNLOCKED^" +
			"^message:exchangeRateIsZero:One of the exchange rates is zero.\nFollowing your standing orders\nwe respectfully ask you to modify any zero values.^" +
		"^/view^" + 
		"^/layout^";

	/**
	 * Create the currency exchange panel.
	 * @param size Size of the currency exchange.
	 * @param position Position of the currency exchange.
	 */
	public FevCurrencyExchangePanel(FevClerkedPanel parent, FevDimension size, FevPoint position) {
		// The superclass is set up first, then the clerk, before size, position and database state
		// are applied.
		super(parent);
		
		setFevClerk(new FevCurrencyExchangePanelClerk(this));

		currencyExchangeFlags = FevImageServices.getCurrencyFlagsImageLibrary();

		setSize(size);
		setPosition(position);
		
		// The shared exchange database is refreshed before it is read below, so the home currency
		// and edit states reflect the stored data.
		FevLocalMain.getLocalMain().refreshCurrencyExchangeDB();

		FevCurrencyExchangeDB currencyExchangeDB = getCurrencyExchangeDB();
		// The home currency comes from the database only once it is established. Until then the
		// panel shows the default unit, which the home currency chooser can replace before it is
		// confirmed.
		if(currencyExchangeDB != null && currencyExchangeDB.isHomeCurrencyEstablished()) {
			homeCurrency = currencyExchangeDB.getHomeCurrency();
			// Edit states are built only in a normal period. getTradingCurrency and
			// layoutItemInList index into them only in that case too, so the two checks must stay
			// in step.
			if(isNormalPeriod())
				initializeTradingCurrencyEditStates();
		} else {
			homeCurrency = FevUnitDefinitions.getDefaultHomeCurrencyUnit();
		}
		
		setUpParseContext();

		int numberLinesOnCurrencyExchangePanel = getSizeInNominalCharacters().getHeight() - 5; 

		// The panel font is the standard font at twice its scale factor.
		setFont(FevFont.getFormeverFont().getCopyWithChangedScaleFactor(2.0f));
		setOpaque(false);
		setVisible(true);
		
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
	}

	// Creates a table of the trading currency edit states so we can preserve and restore the data of pages in
	// the exchange rate list.
	private void initializeTradingCurrencyEditStates() {
		FevCurrencyExchangeDB currencyExchangeDB = getCurrencyExchangeDB();
		int numberTradingCurrenciesForThisPeriod = currencyExchangeDB.getNumberTradingCurrencies();
		// Builds one edit state per trading currency, in database index order. Later lookups use
		// the same index, so entry i must belong to trading currency i.
		for(int i = 0; i < numberTradingCurrenciesForThisPeriod; i++) {
			FevCurrencyConversionFactor currencyConversionFactor = currencyExchangeDB.getTradingCurrencyConversionFactorForCurrentPeriodByIndex(i);
			FevTradingCurrency tradingCurrency = new FevTradingCurrency(this, currencyConversionFactor);
			tradingCurrencyEditStates.add(tradingCurrency.getTradingCurrencyEditState());
		}
		
	}

	// The currency exchange may not be zoomed in.
	@Override
	public void zoomOut(double newScaleFactor) {
		// Don't let the currency exchange zoom in.
		if(newScaleFactor > 1.0)
			return;

		// Do the standard zoom out.
		super.zoomOut(newScaleFactor);
	}

	// Enter the display state by doing a new layout.
	public void enterDisplayState(int previousState) {	
		// The previous state is ignored, and every entry redoes the layout.
		doLayout();
	}

	/**
	 * Only POST_BUTTON_ID is handled. Any other ID is logged as fatal, and 0 is returned.
	 */
	public int handleButtonPress(int buttonID) {
		int returnCode = 0;
		switch(buttonID) {		
			case POST_BUTTON_ID:
				returnCode = handlePostButton();
				break;
			default:
				Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
		}
		return returnCode; 
	}
	
	private int handlePostButton() { 
		// The post button always reports -1.
		return -1;
	}
	
	public boolean isNormalPeriod() {
		// A normal period is any period that is not the fiscal calendar period.
		return !FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod();
	}
	
	public FevCurrencyExchangeDB getCurrencyExchangeDB() {
		// The database is fetched on every call rather than held by the panel, so a refresh is
		// seen at once.
		return FevCommonMain.returnCurrencyExchangeDB();
	}

	public boolean isHomeCurrencyEstablished() {
		// These helpers expect a database to be present. Unlike the constructor, they do not check
		// for null.
		return getCurrencyExchangeDB().isHomeCurrencyEstablished();
	}
	
	public boolean isBasedOnAFormKit(){
		return getCurrencyExchangeDB().isBasedOnAFormKit();
	}
	
	public int getNumberFormKitTradingCurrencies() {
		return getCurrencyExchangeDB().getNumberFormKitTradingCurrencies();
	}
	
	public boolean hasFiscalCalendarBeenSetUp() {
		return FevLocalMain.getLocalMain().getFevCalendar().isStarted();
	}
	
	public boolean hasCurrencyMasterForms(){
		// Counts as having currency master forms when any trading currency exists or the home
		// currency is established.
		return getCurrencyExchangeDB().getNumberTradingCurrencies() > 0 || isHomeCurrencyEstablished();
	}

	private boolean isSingleCurrency() {
		return !(getCurrencyExchangeDB().isMultiCurrency());
	}

	public FevImage getFlag(String currencyCode) {
		FevImageLibrary currencyFlagsImageLibrary = FevImageServices.getCurrencyFlagsImageLibrary();
		// The flag key is "flag_" plus the upper-cased code, so "usd" looks up "flag_USD".
		return currencyFlagsImageLibrary.getFevImage("flag_" + currencyCode.toUpperCase());
	}

	public FevImage getFlag(FevCurrencyUnit currencyUnit) {
		return getFlag(currencyUnit.getCurrencyCode().toString());
	}
	
	//*************************************************************************
	//**************************** HOME CURRENCY ******************************
	//*************************************************************************

	/** Set up the home currency. By posting the "1" MF it will establish a
	 * record in the currency exchange database. This means we have a starting
	 * point for the home currency.
	 */
	public void postHomeCurrencyMF() {
		FevCurrencyExchangeDB currencyExchangeDB = getCurrencyExchangeDB();
		FevCurrencyConversionFactor homeCurrencyConversionFactor = new FevCurrencyConversionFactor(homeCurrency, FevValue.VALUE_ONE);
		// The home currency is stored at index 0 with a factor of one. That is the rate of a
		// currency against itself.
		currencyExchangeDB.setCurrencyConversionFactor(0, homeCurrencyConversionFactor);
		
		// Save the exchange rate.
		getCurrencyExchangeDB().writeUpdatedPeriodExchangeDataToDatabase(0);
		
		// Refresh our durable copy of the currency exchange db.
		FevLocalMain.getLocalMain().refreshCurrencyExchangeDB();
				
		// Create the organization master form if it does not exist yet.
		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevVersionedFormList masterForms = localMain.getMasterFormInfoVersionedFormList();
		Iterator<FevVersionedNode> nodeIterator = masterForms.getNodeIterator();
		boolean organizationFormExists = false;
		while(nodeIterator.hasNext()) {
			FevVersionedNode versionedNode = nodeIterator.next();
			// Stops at the first master form with the organization form type, so at most one
			// organization form is created here.
			if(versionedNode.getFormCode().equals(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE)) {
				organizationFormExists = true;
				break;
			}
		}
		
		if(!organizationFormExists)
			FevLocalMain.getLocalMain().createOrganizationForm();
		
		// Post the master forms to the home currency.
		FevLocalMain.getLocalMain().fixUpPostingMasterFormToHomeCurrency();
	}
	
	//*************************************************************************
	//************************** TRADING CURRENCIES ***************************
	//*************************************************************************
	
	public int getNumberTradingCurrenciesForCurrentPeriod() {
		return getCurrencyExchangeDB().getNumberTradingCurrencies();
	}

	public FevTradingCurrency getTradingCurrency(int tradingCurrencyIndex) {
		if(isNormalPeriod()) {
			// In a normal period the factor comes from the current period, and the saved value
			// field state and page index for this index are restored. The edit state list must
			// therefore hold at least tradingCurrencyIndex + 1 entries.
			FevCurrencyConversionFactor currencyConversionFactor = getCurrencyExchangeDB().getTradingCurrencyConversionFactorForCurrentPeriodByIndex(tradingCurrencyIndex);
			
			// Restore edit states.
			FevTradingCurrency tradingCurrency = new FevTradingCurrency(this, currencyConversionFactor);
			tradingCurrency.setValueFieldEditState(tradingCurrencyEditStates.get(tradingCurrencyIndex).getValueFieldEditState());
			tradingCurrency.setCurrentCurrencyPageIndex(tradingCurrencyEditStates.get(tradingCurrencyIndex).getCurrentPageIndex());
			return tradingCurrency;
		} else {
			// Outside a normal period the factor comes from the first period, and no edit state is
			// restored.
			FevCurrencyConversionFactor currencyConversionFactor = getCurrencyExchangeDB().getTradingCurrencyConversionFactorForFirstPeriodByIndex(tradingCurrencyIndex);
			return new FevTradingCurrency(this, currencyConversionFactor);
		}
	}
	
	public ArrayList<FevCurrencyUnit> getTradingCurrencyUnits() {
		return getCurrencyExchangeDB().getTradingCurrencyUnits();
	}

	public void updateTradingCurrency(int tradingCurrencyIndex, FevTradingCurrency tradingCurrency) {
		// The database is updated first, and the edit state is then stored under the same index.
		// This keeps the restored page and field state matched to the factor just written.
		getCurrencyExchangeDB().updateTradingCurrencyConversionFactorForCurrentPeriod(tradingCurrency.getTradingCurrencyConversionFactor());

		setValueFieldEditState(tradingCurrencyIndex, tradingCurrency.getTradingCurrencyEditState());
	}

	// WARNING: NOT USEFUL UNLESS ITS THE FIRST PERIOD!
	public void appendTradingCurrency(FevTradingCurrency tradingCurrency) {
		// Appends to the first period only, so it is meaningful only while that period is being
		// set up.
		getCurrencyExchangeDB().appendTradingCurrencyConversionFactorInFirstPeriod(tradingCurrency.getTradingCurrencyConversionFactor());
	}

	private void setValueFieldEditState(int tradingCurrencyIndex, FevTradingCurrencyEditState tradingCurrencyEditState ) {
		// An index equal to the list size appends a new state, and a smaller index replaces the
		// stored one. An index beyond the size is rejected by ArrayList.set, so states must be
		// added in index order.
		if(tradingCurrencyIndex == tradingCurrencyEditStates.size())
			tradingCurrencyEditStates.add(tradingCurrencyEditState);
		else
			tradingCurrencyEditStates.set(tradingCurrencyIndex, tradingCurrencyEditState);
	}

	/** Gets the currencies that are neither trading currencies nor the home currency.
	 * @return The currencies that can still be added as trading currencies.
	 */
	public ArrayList<FevCurrencyUnit> getUnusedTradingCurrencies() {
		// Builds a new list from the sorted currencies. It leaves out every trading currency and
		// the panel's home currency, including a home currency that is picked but not yet
		// confirmed.
		ArrayList<FevCurrencyUnit> currencyUnits = new ArrayList<FevCurrencyUnit>(FevUnitDefinitions.getCurrencyUnitsSortedByCurrencyCode());
		ArrayList<FevCurrencyUnit> tradingCurrencyUnits = getTradingCurrencyUnits();
		
		ArrayList<FevCurrencyUnit> unusedTradingCurrenciesForCurrentPeriod = new ArrayList<FevCurrencyUnit>();
		for(FevCurrencyUnit currencyUnit : currencyUnits) {
			if(!tradingCurrencyUnits.contains(currencyUnit) && !currencyUnit.equals(homeCurrency))
				unusedTradingCurrenciesForCurrentPeriod.add(currencyUnit);
		}

		return unusedTradingCurrenciesForCurrentPeriod;
	}
	
	//*************************************************************************
	//**************************** EXCHANGE RATES *****************************
	//*************************************************************************

	private boolean hasExchangeDataChanged() {
		return getCurrencyExchangeDB().hasExchangeDataChanged();
	}
	
	private void fileExchangeRateChangesToDB() {
		// Writes the current period's rates, whereas the home currency record is always written to
		// period 0.
		getCurrencyExchangeDB().writeUpdatedPeriodExchangeDataToDatabase(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
	}

	public void restoreExchangeRatesToLastSaved() {
		getCurrencyExchangeDB().restoreExchangeRatesToLastSaved();
	}
	
	private void fileTradingCurrencyChangesToDB() {
		getCurrencyExchangeDB().writeUpdatedTradingCurrencyDataToDatabase();
	}
	
	public boolean canExchangeRateBeEntered() {
		// Rates can be entered only in a normal period, never during the fiscal calendar period.
		if(isNormalPeriod()) // Business period.
			return true;

		return false;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	//*************************************************************************
	//******************************* ACCESS **********************************
	//*************************************************************************

	@Override
	protected void setUpParseContext() {
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		parseContext = new FevParseContext(dbState);
	}

	@Override
	public FevParseContext getParseContext() {
		return parseContext;
	}

	/**
	 * Gets the layout script of the currency exchange.
	 */
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	//*************************************************************************
	//************** FevLayoutableObject LAYOUT INTERFACE ********************
	//*************************************************************************

	/**
	 * Called to determine the layout wants the specified group to be visible.
	 * 
	 * @param parseContext The parse context used by the layout.
	 * @param groupID       The group ID from the layout script. 
	 * @return true if the group should be visible.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// Group IDs are matched without regard to case, and unknown IDs are passed to the
		// superclass. The three fiscal calendar groups split on calendar setup and master forms,
		// so outside a normal period at most one of them shows.
		if(groupID.equalsIgnoreCase("allGroup"))
			return true;
		else if(groupID.equalsIgnoreCase("fiscalCalendarNotSetUpGroup"))
			return !isNormalPeriod() && !hasFiscalCalendarBeenSetUp() && !hasCurrencyMasterForms();
		else if(groupID.equalsIgnoreCase("hasCurrenciesButFiscalCalendarNotSetUpGroup"))
			return !isNormalPeriod() && !hasFiscalCalendarBeenSetUp() && hasCurrencyMasterForms();
		else if(groupID.equalsIgnoreCase("fiscalCalendarSetUpAndHomeCurrencyDefinedGroup"))
			return !isNormalPeriod() && hasFiscalCalendarBeenSetUp() && hasCurrencyMasterForms();
		else if(groupID.equalsIgnoreCase("noFormKitBaseGroup"))
			return !isBasedOnAFormKit() || (getNumberFormKitTradingCurrencies() == 0);
		else if(groupID.equalsIgnoreCase("formKitBaseGroup"))
			return isBasedOnAFormKit() && (getNumberFormKitTradingCurrencies() > 0);
		else if(groupID.equalsIgnoreCase("fiscalCalendarPeriod"))
			return !isNormalPeriod();
		else if(groupID.equalsIgnoreCase("homeCurrencyNotSet"))
			return !isHomeCurrencyEstablished() && hasFiscalCalendarBeenSetUp(); 
		else if(groupID.equalsIgnoreCase("homeCurrencyChooserGroup"))
			return !homeCurrencyConfirmationInProgress;
		else if(groupID.equalsIgnoreCase("confirmHomeCurrencyGroup"))
			return !homeCurrencyChoiceInProgress && !homeCurrencyConfirmationInProgress;
		else if(groupID.equalsIgnoreCase("finalConfirmationHomeCurrencyGroup"))
			return !homeCurrencyChoiceInProgress && homeCurrencyConfirmationInProgress;
		else if(groupID.equalsIgnoreCase("homeCurrencySet"))
			return isHomeCurrencyEstablished();
		else if(groupID.equalsIgnoreCase("confirmAddTradingCurrencyGroup"))
			return chosenTradingCurrency != null;
		else if(groupID.equalsIgnoreCase("addAndFileGroup"))
			return !locked && chosenTradingCurrency == null;
		else if(groupID.equalsIgnoreCase("normalPeriod"))
			return isNormalPeriod();
		else if(groupID.equalsIgnoreCase("singleCurrency"))
			return isSingleCurrency();
		else if(groupID.equalsIgnoreCase("multiCurrencyLockGroup"))
			return !isSingleCurrency() && !hasExchangeDataChanged() && hasAdminModePermission();
		else if(groupID.equalsIgnoreCase("noRightsToChangeExchangeRates"))
			return !isSingleCurrency() && !hasAdminModePermission();
		else if(groupID.equalsIgnoreCase("tradingCurrencyList"))
			return !tradingCurrencyChoiceInProgress && chosenTradingCurrency == null;
		else if(groupID.equalsIgnoreCase("lockInlineGroup"))
			return !locked;
		else if(groupID.equalsIgnoreCase("multiCurrencyFileChangesOrRestoreGroup"))
			return hasExchangeDataChanged();
		else if(groupID.equalsIgnoreCase("helpMemoNoFiscalCalendarGroup"))
			return !isNormalPeriod() && !hasFiscalCalendarBeenSetUp() && !hasCurrencyMasterForms();
		else if(groupID.equalsIgnoreCase("helpMemoNoHomeCurrencyGroup"))
			return !isNormalPeriod() && !isHomeCurrencyEstablished() && hasFiscalCalendarBeenSetUp();
		else
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * Permission is granted to the executive director. Anyone else gets it only when the currency
	 * exchange is visible.
	 */
	private boolean hasAdminModePermission(){
		if (!FevLocalMain.getLocalMain().isExecutiveDirector())
			if (!FevLocalMain.getLocalMain().isCurrencyExchangeVisible())
				return false;
		return true;
	}
	
	/**
	 * Gets the currency type id displayed by the currency chooser.
	 *   The currency ID is the unique identifier for the currency. The currency ID is chosen
	 * via a currency chooser widget.
	 * 
	 * @param parseContext The parse context on which the layout functions.
	 * @param currencyChooserState Identify the currency chooser state being used.
	 */
	@Override
	public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState) {
		// Each chooser reports -2 while its choice is in progress. The trading chooser reports -1
		// when no currency is pending, and otherwise the unit ID.
		if(currencyChooserState.getID().equalsIgnoreCase("homeCurrencyChooser"))
			if(homeCurrencyChoiceInProgress)
				return FevDICurrencyChooserState.CURRENCY_TYPE_CHOICE_IN_PROGRESS;
			else
				return homeCurrency.getUnitID();
		else if(currencyChooserState.getID().equalsIgnoreCase("tradingCurrencyChooser"))
			if(tradingCurrencyChoiceInProgress)
				return FevDICurrencyChooserState.CURRENCY_TYPE_CHOICE_IN_PROGRESS;
			else
				if(chosenTradingCurrency == null)
					return -1;
				else 
					return chosenTradingCurrency.getTradingCurrencyConversionFactor().getCurrency().getUnitID();
		else {
			// An unknown chooser ID is logged as fatal and treated as "none chosen".
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
			return -1;
		}
	}

	/** Handles the case when the user has clicked on the currency widget button. Depending on the currency action underway this code can either clear the choice
	 * widget, (back toggle), accept the new value and clear the widget, (new home currency updated to what user picked and the widget cleared), or accept
	 * the new value and set up the trading currency widget, (new trading currency chosen and trading currency chooser set up). 
	 * 
	 * @param parseContext The parse context used by the layout.
	 * @param currencyChooserState The currency chooser state.
	 * @param currencyID The chosen currency ID.
	 * @return The editing message to convey information to the user.
	 */
	@Override
	public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState, int currencyID) {
		// Each chooser works as a toggle. The first click only marks a choice as in progress, and
		// the second click applies the picked ID and ends the choice.
		if(currencyChooserState.getID().equalsIgnoreCase("homeCurrencyChooser"))
			if(homeCurrencyChoiceInProgress) {
				// The home currency is replaced only when a different unit ID was picked. Nothing
				// is written to the database until final confirmation.
				if(currencyID != homeCurrency.getUnitID())
					homeCurrency = FevUnitDefinitions.getCurrencyUnitByID(currencyID);  
				homeCurrencyChoiceInProgress = false;	
			} else
				homeCurrencyChoiceInProgress = true;
		else if(currencyChooserState.getID().equalsIgnoreCase("tradingCurrencyChooser"))
			if(tradingCurrencyChoiceInProgress) {
				// Picking the home currency as a trading currency ends the choice without creating
				// one. Otherwise a pending trading currency with a factor of one is held until it
				// is confirmed or cancelled.
				if(currencyID != homeCurrency.getUnitID()) {
					FevCurrencyUnit tradingCurrencyUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
					FevCurrencyConversionFactor currencyConversionFactor = new FevCurrencyConversionFactor(tradingCurrencyUnit, FevValue.VALUE_ONE);
					chosenTradingCurrency = new FevTradingCurrency(this, currencyConversionFactor);
				}
				tradingCurrencyChoiceInProgress = false;	
			} else
				tradingCurrencyChoiceInProgress = true;
		else
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/** Get the list of all appropriate currencies for the currency chooser.
	 * 
	 * @param parseContext The parse context used by the layout.
	 * @param stateID The currency chooser ID being validated.
	 */
	@Override
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String stateID) {
		// The home chooser offers every currency, and the trading chooser offers only the unused
		// ones. An unknown ID is logged as fatal and yields null.
		if(stateID.equalsIgnoreCase("homeCurrencyChooser"))
			return FevUnitDefinitions.getCurrencyUnitsSortedByCurrencyCode();
		else if(stateID.equalsIgnoreCase("tradingCurrencyChooser"))
			return getUnusedTradingCurrencies();
		else {
			Log.fatal("Unknown currency chooser stateID: %s", stateID);
			return null;
		}
	}

	/** Handles the case when a choice is subject to a click.
	 * 
	 * @param parseContext The parse context used by the layout.
	 * @param choiceStateObject The choice state object that was clicked on.
	 * @param clickedCharacterPoint The character point that was clicked.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		if(choiceStateObject.getID().equalsIgnoreCase("homeCurrencyConfirmationChoice")) {
			homeCurrencyConfirmationInProgress = true;
			
			return FevEditingMessages.NO_MESSAGE;
		}
			
		else if(choiceStateObject.getID().equalsIgnoreCase("homeCurrencyInstallationChoice")) {
			// The home currency is posted before the confirmation flag is cleared and the opt-in
			// widget is requested.
			postHomeCurrencyMF();
			homeCurrencyConfirmationInProgress = false;
			FevLocalMain.getLocalMain().getFevOffice().createOptInWidgetIfNotAlreadyDisplayed();
			
			return FevEditingMessages.NO_MESSAGE;
		}
			
		else if(choiceStateObject.getID().equalsIgnoreCase("cancelHomeCurrencyConfirmationChoice")) {
			homeCurrencyConfirmationInProgress = false;
			return FevEditingMessages.NO_MESSAGE;
		}

		else if(choiceStateObject.getID().equalsIgnoreCase("fileExchangeRateChanges")) {
			// Filing here relocks the exchange, the same as after the fileExchangeRates choice.
			fileExchangeRateChangesToDB();
			locked = true;
		}
		
		else if(choiceStateObject.getID().equalsIgnoreCase("lock"))
			locked = !locked;
		
		else if(choiceStateObject.getID().equalsIgnoreCase("confirmAddTradingCurrency")) {
			// The chosen currency is appended before the field is cleared, because
			// appendTradingCurrency reads it. The trading currency data is then written to the
			// database.
			appendTradingCurrency(chosenTradingCurrency);
			chosenTradingCurrency = null;
			fileTradingCurrencyChangesToDB();
		} else if(choiceStateObject.getID().equalsIgnoreCase("cancelAddTradingCurrency")) {
			chosenTradingCurrency = null;
		} else if(choiceStateObject.getID().equalsIgnoreCase("fileExchangeRates")) {
			// If any rate is zero, the message is returned at once. Nothing is filed and the lock
			// is left as it was.
			ArrayList<FevCurrencyConversionFactor> currencyConversionFactorsWithZeroExchangeRate = getCurrencyExchangeDB().getCurrencyConversionFactorsWithZeroExchangeRate();
			if(currencyConversionFactorsWithZeroExchangeRate.size() > 0) {
				return new FevEditingMessages(getMessageLayoutID(), "exchangeRateIsZero");
			}
			
			// After a successful file the exchange is locked again, which also makes the list
			// read-only through isEditMode.
			fileExchangeRateChangesToDB();
			locked = true;
		}

		else if(choiceStateObject.getID().equalsIgnoreCase("restoreExchangeRates")) {
			restoreExchangeRatesToLastSaved();
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Called to get the choice value from a group in a layout.
	 * 
	 * @param parseContext The parse context used by the layout script.
	 * @param stateID The ID of the choice in the layout script.
	 * @return The value of the choice. Typical choices are 1 or 0.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// The lock choice reads 1 when locked and 0 when unlocked. Every other choice reads 0.
		if(stateID.equalsIgnoreCase("lock"))
			return locked ? 1 : 0;
		else
			return 0;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {	
		// Proxy names include their tildes and are matched without regard to case. Unknown names
		// go to the superclass.
		if(proxyName.equalsIgnoreCase("~homeCountryName~"))
			return homeCurrency.getCountryName();
		else if(proxyName.equalsIgnoreCase("~homeCurrencyName~"))
			return homeCurrency.getCurrencyName();
		else if(proxyName.equalsIgnoreCase("~homeCurrencyCode~"))
			return homeCurrency.getCurrencyCode();
		else if(proxyName.equalsIgnoreCase("~homCurrencySymbol~"))
			return homeCurrency.getSymbol();
		else if(proxyName.equalsIgnoreCase("~homeCurrencyEditedSymbol~"))
			return homeCurrency.getSymbol();
		else if(proxyName.equalsIgnoreCase("~accounting period~"))
			return FevLocalMain.getLocalMain().getAccountingPeriod().getPeriodName();
		else if(proxyName.equalsIgnoreCase("~lock status~"))
			if(locked)
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "locked");
			else
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unlocked");
		else if(proxyName.equalsIgnoreCase("~selectedTradingCurrencyCountryName~"))
			 return chosenTradingCurrency.getTradingCurrencyUnit().getCountryName();
		else if(proxyName.equalsIgnoreCase("~selectedTradingCurrencyName~"))
			return chosenTradingCurrency.getTradingCurrencyUnit().getCurrencyName();
		else if(proxyName.equalsIgnoreCase("~selectedTradingCurrencyCode~"))
			return chosenTradingCurrency.getTradingCurrencyUnit().getCurrencyCode();
		else if(proxyName.equalsIgnoreCase("~selectedTradingCurrencySymbol~"))
			return chosenTradingCurrency.getTradingCurrencyUnit().getTradingSymbol();
		else if(proxyName.equalsIgnoreCase("~numberFormKitTradingCurrencies~")) 
			return new FevString(getNumberFormKitTradingCurrencies());
		else if(proxyName.equalsIgnoreCase("~COLON~"))
			return new FevString(FevChar.COLON);
		else 
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	/** Determines if the list item is editable or not. By being able to be edited the list item will be accounted for
	 *  differently by the layout.
	 *  
	 * @param parseContext The parse context used by the layout.
	 * @param listState The list state for which the item is part of.
	 * @param subComponentIndex The index of the sub-component in the list.
	 */
	@Override
	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int subComponentIndex) {
		// Trading currency rows can be edited only while the exchange is unlocked.
		checkID(listState, "currencies");
		
		return !locked;
	}

	/** Gets the number of items in the list.
	 * 
	 * @param parseContext The parse context used by the layout.
	 * @param listState The list state for which the number of items will be returned for.
 	 */
	@Override
	public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
		// The count always comes from the current database, whatever the list state.
		return getNumberTradingCurrenciesForCurrentPeriod();
	}

	/** Populate the layout with a trading currency item.
	 * 
	 * @param layout The layout that we will get updated with the trading currency item.
	 * @param listState The list state for which the item is a part of.
	 * @param itemIndex The index of the item which will be used as the key to get the trading currency.
	 * @return The editing message from doing the layout.
	 */
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {
		FevTradingCurrency tradingCurrency = getTradingCurrency(itemIndex);
		if(isNormalPeriod()) {
			// Requires an edit state for this index, as in getTradingCurrency.
			FevTradingCurrencyEditState tradingCurrencyEditState = tradingCurrencyEditStates.get(itemIndex);
			tradingCurrency.setValueFieldEditState(tradingCurrencyEditState.getValueFieldEditState());
		}
		tradingCurrency.addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/** Gets the flag image of the specified state.
	 * 
	 * @param parseContext The parse context which this method is running.
	 * @param stateID The ID of the state which the image belongs to.
	 * @param imageIdentifier The identifier of the image.
	 * 
	 * @return The FevImage
	 * 
	 * @see FevImage
	 */
	@Override
	public FevImage getImage(FevParseContext parseContext, String stateID, String imageIdentifier) {
		// The selected trading flag is asked for only from confirmAddTradingCurrencyGroup, where
		// chosenTradingCurrency is not null.
		if(stateID.equalsIgnoreCase("homeCurrencyFlagImage"))
			return getFlag(homeCurrency);
		else if(stateID.equalsIgnoreCase("selectedTradingCurrencyFlagImage"))
			return getFlag(chosenTradingCurrency.getTradingCurrencyUnit());
		else {
			Log.fatal("Unknown image state id: %s", stateID);
			return null;
		}
	}

	/** Determine if we should use the current layout characteristics.
	 * 
	 * @return true if we should use and do nothing. This is typicall for a panel that sets its size only once and does not adjust its size on each do layout.
	 * This implementation returns false.
	 */
	@Override
	public boolean useCurrentLayoutCharacteristics() {
		// Returning false makes every layout recompute the panel's characteristics.
		return false;
	}

	//*************************************************************************
	//******************************* MESSAGES ********************************
	//*************************************************************************

	/**
	 * Gets the messages the clerk may use for posting messages to the user.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must match the layout name in MESSAGE_SCRIPT, or message lookups will find nothing.
	 */
	public static String getMessageLayoutID() {
		return "CurrencyExchangePanelMessages";
	}
	
	//*************************************************************************
	//***************************** HELP MEMO ********************************
	//*************************************************************************

	public static String MEMO_SCRIPT_CURRENCY_EXCHANGE_PANEL_CONTEXT_HELP =  
			"^layout:CurrencyExchangePanelContextHelpMemo^" +
				"^view:memo^" +
					"^group:body:indent;3:backgroundColor;transparent^\n" +
					"This is the currency exchange." +
					" This is where currencies are defined and if\n" + 
					"you have multiple currencies where exchange rates for the accounting period are set.\n" +
					"\n" +
					"\n" +
					"To move the currency exchange around click down on the header and drag.\n" +
					"(TIP: right button drag works on all parts of a desktop object)." +
					"\n\n" +
					"You must set a home currency." +
					" Once you have done" +
					" that and you only want a single" +
					" currency\n" +
					"system you can safely ignore this currency exchange.\n" +
					"\n" +
					"If you want a multiple currency system you can use" +
					" this currency exchange to add 'trading'\n" +
					"currencies when in Admin Mode. In normal accounting periods you can use this currency\n" +
					"exchange to set exchange rates for the accounting period.\n" +
					"^group:helpMemoNoFiscalCalendarGroup^" +
					"\nYou have just started this system." +
					" You will be required to" +
					" set your home currency," +
					"but first you must set up your" +
					" fiscal calendar." +
					" i.e." +
					" define your fiscal year." +
					"\n ^/group^" +
					"^group:helpMemoNoHomeCurrencyGroup^" +
					"\nYou have a fiscal calendar and now you must choose your home currency.\n ^/group^" +
					"^/group^" +
				"^/view^" +
			"^/layout^";
	
	public static FevString getStaticMemoCurrencyExchangePanelContextHelp() {
		return new FevString(MEMO_SCRIPT_CURRENCY_EXCHANGE_PANEL_CONTEXT_HELP);
	}	
	
	@Override
	public String getHelpMemoID() {
		// Must match the layout name in the help memo script.
		return "CurrencyExchangePanelContextHelpMemo";
	}

}
