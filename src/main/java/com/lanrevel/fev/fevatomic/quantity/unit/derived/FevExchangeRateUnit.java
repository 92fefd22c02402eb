package com.lanrevel.fev.fevatomic.quantity.unit.derived;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.text.FevString;

/**
 * This unit represents an exchange rate between two currencies.
 * This is different from an FevRateUnit in that exchange rates have the form A/B, where both A and B are currencies and B is the trading currency.
 */

public class FevExchangeRateUnit extends FevRateUnit
{
	/**
	 * @param currencyUnit - is the numerator.
	 * @param tradingCurrencyUnit - is the denominator.
	 * @param defaultPrecision - is the number of decimal places displayed by default.
	 * @param defaultRoundingMethod - is the default rounding method for a value of this unit.
	 */
	public FevExchangeRateUnit(FevCurrencyUnit currencyUnit, FevCurrencyUnit tradingCurrencyUnit, int defaultPrecision, FevRoundingMethod defaultRoundingMethod)
	{
		// The unit ID is calculateID over both currency IDs, so a relative currency contributes
		// 500 plus its exchange index.
		super(currencyUnit, tradingCurrencyUnit, defaultPrecision, defaultRoundingMethod);
	}

	/**
	 * The constructor accepts only currency units for the denominator, so this cast cannot fail.
	 */
	public FevCurrencyUnit getTradingCurrencyUnit() {return (FevCurrencyUnit)getDenominator();}

	/**
	 * This creates a new exchange rate unit using the same local currency unit but a different trading currency unit.
	 * The precision and rounding methods are copied. 
	 * @param tradingCurrencyUnit is the new trading currency unit to use for the new exchange rate.
	 * @return the new FevExchangeRateUnit.
	 */
	public FevExchangeRateUnit getCopyWithUpdateTradingCurrency(FevCurrencyUnit tradingCurrencyUnit)
	{
		// Use this copy method for exchange rates. The inherited getCopyWithUpdated methods return
		// a plain FevRateUnit and lose the exchange-rate type.
		return new FevExchangeRateUnit(getCurrencyUnit(), tradingCurrencyUnit, getPrecision(), getRoundingMethod());
	}
	
	public FevString getSymbol()
	{
		// Each side is resolved separately, so the home currency shows its symbol and the other
		// currency shows its trading symbol.
		return getCurrencyUnit().getAppropriateSymbol().concat("/").concat(getTradingCurrencyUnit().getAppropriateSymbol());
	}

}
