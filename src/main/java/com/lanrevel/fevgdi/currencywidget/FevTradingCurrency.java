/*
 * Presents one trading currency as a row in a currency exchange panel, driving the layout engine
 * through a text layout script plus callbacks that resolve group visibility, text proxies, the
 * flag image and the editable exchange rate. The row holds a currency conversion factor; the
 * script's proxies read it, and edits to the rate replace it and report back to the parent panel
 * with the row's list index. Which of the three script groups shows depends on the fiscal calendar
 * period and the parent panel's lock state. The value field edit state and page index can be saved
 * and restored through a FevTradingCurrencyEditState.
 */
package com.lanrevel.fevgdi.currencywidget;

import com.lanrevel.database.common.currency.FevCurrencyConversionFactor;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevTradingCurrency extends FevLayoutAdapter {

	/**
	 * Queried for lock state, entry permission and the home currency, and told of every rate
	 * change.
	 */
	private FevCurrencyExchangePanel parentCurrencyExchangePanel;
	/**
	 * May be null when constructed; every method that reads the currency, rate, flag or text
	 * proxies dereferences it, so a factor must be present before the row is laid out.
	 */
	private FevCurrencyConversionFactor tradingCurrencyConversionFactor;

	/**
	 * Replaced with the edit state carried by each value change event, so the field's editing
	 * state survives re-layout.
	 */
	private FevValueFieldEditState valueFieldEditState =
			new FevValueFieldEditState();

	/**
	 * One shared spec is handed both to the stateful value and to the layout engine, so both see
	 * the same widths and dimensionless unit.
	 */
	private FevValueEditSpec valueEditSpec =
			new FevValueEditSpec(
					6,		// minimum left width. 5 + sign
					8,		// minimum right width
					0,		// no title
					false, 	// not required
					0,		// no group id
					FevUnitDefinitions.dimlessUnit.getUnitID()
					);

	/**
	 * Starts true, but the constructor overwrites it: true only when no conversion factor was
	 * supplied.
	 */
	private boolean tradingCurrencyChoiceInProgress = true;

	private int currentCurrencyPageIndex = 0;

	/**
	 * Passing a null factor marks the row as still choosing its currency.
	 */
	public FevTradingCurrency(FevCurrencyExchangePanel parentCurrencyExchangePanel,
			FevCurrencyConversionFactor tradingCurrencyConversionFactor) {
		this.parentCurrencyExchangePanel = parentCurrencyExchangePanel;
		this.tradingCurrencyConversionFactor = tradingCurrencyConversionFactor;
		tradingCurrencyChoiceInProgress = (tradingCurrencyConversionFactor == null);
	}

	public FevCurrencyUnit getTradingCurrencyUnit() {
		return tradingCurrencyConversionFactor.getCurrency();
	}

	/**
	 * Builds a fresh snapshot each call, pairing the current field edit state with the page index;
	 * the two setters below restore those same parts.
	 */
	public FevTradingCurrencyEditState getTradingCurrencyEditState() {
		return new FevTradingCurrencyEditState(valueFieldEditState, this.currentCurrencyPageIndex);
	}

	public void setValueFieldEditState(FevValueFieldEditState valueFieldEditState) {
		this.valueFieldEditState = valueFieldEditState;
	}

	public void setCurrentCurrencyPageIndex(int currentCurrencyPageIndex) {
		this.currentCurrencyPageIndex = currentCurrencyPageIndex;
	}

	public FevCurrencyConversionFactor getTradingCurrencyConversionFactor() {
		return tradingCurrencyConversionFactor;
	}

	private FevValue getTradingCurrencyExchangeRate() {
		return tradingCurrencyConversionFactor.getConversionFactor();
	}

	/**
	 * The image name is "flag_" plus the upper-cased code, so code "eur" looks up "flag_EUR" in
	 * the currency flags library.
	 */
	private FevImage getFlag(final String currencyCode) {
		FevImageLibrary currencyFlagsImageLibrary = FevImageServices.getCurrencyFlagsImageLibrary();
		return currencyFlagsImageLibrary.getFevImage(
				"flag_" + currencyCode.toUpperCase());
	}

	private FevImage getFlag(FevCurrencyUnit currencyUnit) {
		return getFlag(currencyUnit.getCurrencyCode().toString());
	}

	public FevFont getFont() {
		return FevFont.getFormeverBoldSansSerifFont();
	}

	// --------------------------------------------------------------------------------------------------------------------------------------
	// ---------- implementation of FevLayoutable interface --------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------------

	private static String layoutScript =  	
		"^layout:TradingCurrency^" +
		"^view:init^" + 
		"^group:fiscalCalendarPeriodGroup^" +
		"^inlinegroup:currencyDisplayInlineGroup:inline^" +
		" ^image:tradingCurrencyFlagImage:trading^" +
		" " +
		" ~tradingCountryName~ " +
		" ~tradingCurrencyName~ " +
		" ^tab:56^" +
		" ~tradingCurrencyCode~ " +
		" ~tradingCurrencyTradingSymbol~" +
		"^/inlinegroup^" +
		"^/group^" +
		"^group:normalPeriodEditModeGroup^" +				// Do not show this group during the fiscal calendar period
		"^inlinegroup:currencyDisplayInlineGroup:inline^" +
		" ^image:tradingCurrencyFlagImage:trading^" +
		" " +
		" ~tradingCountryName~ " +
		" ~tradingCurrencyName~ " +
		" ^tab:100^" +
		" ~tradingCurrencyCode~ " +
		" ~tradingCurrencyTradingSymbol~" +
		"^tab:130^" +
		"^valueEntry:exchangeRate:5;9^" +
		"  ^tab:150^" + "~exchange rate unit~" +
		"^/inlinegroup^" +
		"              " +
		"^messageDisplay:exchangeRateMessages^" +
		"^/group^" +
		"^group:normalPeriodDisplayModeGroup^" +				// Do not show this group during the fiscal calendar period
		"^inlinegroup:currencyDisplayInlineGroup:inline^" +
		" ^image:tradingCurrencyFlagImage:trading^" +
		" " +
		" ~tradingCountryName~ " +
		" ~tradingCurrencyName~ " +
		" ^tab:100^" +
		" ~tradingCurrencyCode~ " +
		" ~tradingCurrencyTradingSymbol~" +
		" ^tab:130^" + "~exchange rate~" +
		" ^tab:150^" + "~exchange rate unit~" +
		"^/inlinegroup^" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	/**
	 * The layout has three groups that repeat the same flag, names, code and trading symbol row;
	 * they differ in tab stops and in whether the rate is an editable value entry with a message
	 * display or plain text with its unit.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(layoutScript);
	}
	@Override
	public FevString getLayoutScript() {
		return new FevString(layoutScript);
	}

	/**
	 * Group IDs are matched case-insensitively; unknown IDs fall through to the adapter's default.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext,
			String groupID) {
		if(groupID.equalsIgnoreCase("currencyDisplayInlineGroup"))
			return true;
		if(groupID.equalsIgnoreCase("exchangeRateInlineGroup"))
			return parentCurrencyExchangePanel.canExchangeRateBeEntered();
		// The three top-level groups are mutually exclusive: during the fiscal period only this
		// one shows; otherwise the edit group shows when the panel is unlocked and the display
		// group when it is locked.
		if(groupID.equalsIgnoreCase("fiscalCalendarPeriodGroup"))
			return FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod();
		if(groupID.equalsIgnoreCase("normalPeriodEditModeGroup"))
			return !FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod() && !parentCurrencyExchangePanel.isLocked();
		if(groupID.equalsIgnoreCase("normalPeriodDisplayModeGroup"))
			return !FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod() && parentCurrencyExchangePanel.isLocked();
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * The state ID is not consulted, so every value entry in the script gets the current exchange
	 * rate wrapped with this row's edit state and spec.
	 */
	@Override
	public FevStatefulValue getStatefulValueFromLayoutableObject(
			FevParseContext parseContext,
			String stateID) {
		FevValue exchangeRate = getTradingCurrencyExchangeRate();
		return new FevStatefulValue(
				exchangeRate,valueFieldEditState,valueEditSpec);
	}

	@Override
	public FevValueEditSpec getValueEditSpecFromLayoutableObject(
			FevParseContext parseContext,
			String stateID) {
		return valueEditSpec;
	}

	@Override
	public FevEditingMessages handleStateEventValueChange(
			FevParseContext parseContext,
			FevDIValueEntryState dataEntryStateObject,
			FevStatefulValue updatedStatefulValue) {
		// Keep the event's edit state before rebuilding the factor, so the next layout pass shows
		// the field as the user left it.
		valueFieldEditState = updatedStatefulValue.getValueEditState();
		FevValue updatedExchangeRate = updatedStatefulValue.getValue();
		// The currency is read from the old factor before the field is reassigned, so only the
		// rate changes and the currency stays the same.
		tradingCurrencyConversionFactor = new FevCurrencyConversionFactor(getTradingCurrencyUnit(), updatedExchangeRate);
		// The parent is told which list member changed via the parse context's current list member
		// index.
		parentCurrencyExchangePanel.updateTradingCurrency(parseContext.getCurrentListMemberIndex(), this);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevImage getImage(FevParseContext parseContext, String stateID, String imageIdentifier) {
		// Only the flag state ID is recognised; any other ID is logged as fatal and null is
		// returned.
		if(stateID.equalsIgnoreCase("tradingCurrencyFlagImage")) {
			return getFlag(getTradingCurrencyUnit());
		} else {
			Log.fatal("Unknown image state id: %s", stateID);
		}
		return null;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Proxy names include their tildes and match case-insensitively; the symbol and edited
		// symbol proxies both return the plain symbol.
		if(proxyName.equalsIgnoreCase("~tradingCountryName~"))
			return getTradingCurrencyUnit().getCountryName();
		if(proxyName.equalsIgnoreCase("~tradingCurrencyName~"))
			return getTradingCurrencyUnit().getCurrencyName();
		if(proxyName.equalsIgnoreCase("~tradingCurrencyCode~"))
			return getTradingCurrencyUnit().getCurrencyCode();
		if(proxyName.equalsIgnoreCase("~tradingCurrencySymbol~"))
			return getTradingCurrencyUnit().getSymbol();
		if(proxyName.equalsIgnoreCase("~tradingCurrencyEditedSymbol~"))
			return getTradingCurrencyUnit().getSymbol();
		if(proxyName.equalsIgnoreCase("~tradingCurrencyTradingSymbol~"))
			return getTradingCurrencyUnit().getTradingSymbol();
		if(proxyName.equalsIgnoreCase("~exchange rate~")) {
			FevValue conversionFactor = tradingCurrencyConversionFactor.getConversionFactor();
			String fractionalPart = conversionFactor.getStringValueOfFractionalPart();
			// A rate with no fractional digits would otherwise render as "7."; this makes it
			// "7.0".
			if (fractionalPart.length() == 0)
				fractionalPart = "0";			//  Always show at least one digit after the decimal point
			// Example: whole part "1" and fractional part "25" give "1.25", four characters long.
			final String conversionFactorString = conversionFactor.getStringValueOfWholeNumberPart() + "."  + fractionalPart;
			int spacePadding = 15 - conversionFactorString.length();
			if (spacePadding < 0)
				spacePadding = 0;
			FevString conversionFactorFevString = new FevString(conversionFactorString);
			//  Here's where we pad...

			FevString paddedConversionFactorFevString = conversionFactorFevString.prePadToLength(15, FevChar.SPACE);

			return paddedConversionFactorFevString;
		}
		// The unit reads home currency symbol, a slash, then the trading symbol, e.g. home symbol
		// H and trading symbol T give "H/T".
		if(proxyName.equalsIgnoreCase("~exchange rate unit~")) {
			final FevCurrencyUnit tradingCurrencyUnit = tradingCurrencyConversionFactor.getCurrency();
			final FevCurrencyUnit homeCurrencyUnit = parentCurrencyExchangePanel.getCurrencyExchangeDB().getHomeCurrency();
			return homeCurrencyUnit.getSymbol().concat("/").concat(tradingCurrencyUnit.getTradingSymbol());
		}
		// Any proxy not listed above is logged as fatal and yields null.
		Log.fatal("Unknown proxyName: %s", proxyName);
		return null;
	}

	@Override
	public boolean useCurrentLayoutCharacteristics() {
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------
	// ------------- get message script methods ---------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------------------------

	private static final String MESSAGE_SCRIPT =  
			"^layout:TradingCurrencyMessages^" +
			"^view:messages^" +
			"^/view^" +
			"^/layout^";

	/**
	 * The layout name inside the message script must match the ID returned by getMessageLayoutID;
	 * its messages view is empty.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "TradingCurrencyMessages";
	}
}
