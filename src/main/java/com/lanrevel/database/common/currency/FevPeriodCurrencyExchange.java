/*
 * Holds the exchange data for one period: the period index plus an ordered list of currency
 * conversion factors, where position 0 is the home currency and every later position is a trading
 * currency. Lookups scan the list comparing currencies. The getCopy methods build modified copies
 * instead of changing this object, while setCurrencyConversionFactor and
 * appendCurrencyConversionFactor change it in place. write and read stream the period index and
 * factors between two markers, and the stream constructor rebuilds an instance from that layout.
 */
package com.lanrevel.database.common.currency;

import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;

public class FevPeriodCurrencyExchange extends FevObject implements FevStreamable
{
	private int periodIndex;
	/**
	 * Order matters: index 0 is treated as the home currency by getHomeCurrencyConversionFactor,
	 * and getTradingCurrencyUnits and getNumberTradingCurrencies skip it.
	 */
	private ArrayList<FevCurrencyConversionFactor> currencyConversionFactors = new ArrayList<FevCurrencyConversionFactor>();

	
	public FevPeriodCurrencyExchange()
	{		
	}
	
	public FevPeriodCurrencyExchange(int periodIndex)
	{
		this.periodIndex = periodIndex;
	}
	
	public int getPeriodIndex()
	{
		return periodIndex;
	}

	/**
	 * Throws IndexOutOfBoundsException when no factors have been added, since it reads position 0
	 * unchecked.
	 */
	public FevCurrencyConversionFactor getHomeCurrencyConversionFactor()
	{
		return currencyConversionFactors.get(0);
	}

	public ArrayList<FevCurrencyUnit> getCurrencies()
	{
		ArrayList<FevCurrencyUnit> currencies = new ArrayList<FevCurrencyUnit>();

		for (FevCurrencyConversionFactor currencyConversionFactor : currencyConversionFactors)
		{		
			FevCurrencyUnit currencyUnit = currencyConversionFactor.getCurrency();
			currencies.add(currencyUnit);
		}
		
		return currencies;
	}
	
	/**
	 * The list is new, so adding or replacing entries in the copy leaves this object's list as it
	 * was, but both lists share the same factor objects.
	 */
	public FevPeriodCurrencyExchange copy()
	{
		FevPeriodCurrencyExchange copy = new FevPeriodCurrencyExchange();
		copy.periodIndex = this.periodIndex;
		copy.currencyConversionFactors = new ArrayList<FevCurrencyConversionFactor>(this.currencyConversionFactors);
		return copy;
	}
	
	/**
	 * Builds a copy whose factors follow referenceList in order: each reference currency keeps its
	 * existing factor, a currency not found here gets a factor of one, and currencies absent from
	 * referenceList are dropped. For example, factors [A, B] with reference [B, C] give [B with
	 * its rate, C at one], making B the new home currency.
	 */
	public FevPeriodCurrencyExchange getCopyConformalToReferenceList(ArrayList<FevCurrencyUnit> referenceList)
	{
		ArrayList<FevCurrencyConversionFactor> conformalList = new ArrayList<FevCurrencyConversionFactor>();
		
		for (FevCurrencyUnit currencyUnit : referenceList)
		{
			FevCurrencyConversionFactor currencyConversionFactor = getCurrencyConversionFactor(currencyUnit);
			
			if (currencyConversionFactor == null)
				currencyConversionFactor = new FevCurrencyConversionFactor(currencyUnit, FevValue.VALUE_ONE);
			
			conformalList.add(currencyConversionFactor);
		}

		FevPeriodCurrencyExchange copy = this.copy();
		
		copy.currencyConversionFactors = conformalList; 

		return copy;
	}

	public FevPeriodCurrencyExchange getCopyWithUpdatedConversionFactor(FevCurrencyConversionFactor currencyConversionFactor)
	{
		FevPeriodCurrencyExchange copy = copy();
		// indexOf uses FevCurrencyConversionFactor.equals, which compares only currencies, so an
		// existing entry for the same currency is replaced whatever its old rate; otherwise the
		// factor is appended as a new trading currency, or as the home currency if the list was
		// empty.
		int index = copy.currencyConversionFactors.indexOf(currencyConversionFactor);
		
		if (index == -1)
			copy.currencyConversionFactors.add(currencyConversionFactor);
		else
			copy.currencyConversionFactors.set(index, currencyConversionFactor);
		
		return copy;
	}
	
	public FevPeriodCurrencyExchange getCopyWithUpdatedPeriodIndex(int periodIndex)
	{
		FevPeriodCurrencyExchange copy = copy();
		copy.periodIndex = periodIndex;
		return copy;
	}
	
	public ArrayList<FevCurrencyConversionFactor> getCurrencyConversionFactorsWithZeroExchangeRate()
	{
		ArrayList<FevCurrencyConversionFactor> conversionFactorsWithZeroExchangeRates = new ArrayList<FevCurrencyConversionFactor>();
		
		for (FevCurrencyConversionFactor currencyConversionFactor : currencyConversionFactors)
		{
			if (currencyConversionFactor.getConversionFactor().isZero())
				conversionFactorsWithZeroExchangeRates.add(currencyConversionFactor);
		}
		
		return conversionFactorsWithZeroExchangeRates;
	}
	

	/**
	 * Returns the first factor whose currency equals currencyUnit, or null if none matches;
	 * getCopyConformalToReferenceList relies on that null to add a default factor.
	 */
	public FevCurrencyConversionFactor getCurrencyConversionFactor(FevCurrencyUnit currencyUnit)
	{
		for (FevCurrencyConversionFactor currencyConversionFactor : currencyConversionFactors)
		{
			if (currencyConversionFactor.getCurrency().equals(currencyUnit))
				return currencyConversionFactor;
		}
		
		return null;
	}

	/**
	 * In-place counterpart of getCopyWithUpdatedConversionFactor: replaces the entry for the same
	 * currency at its position, keeping the home currency first, or appends when none exists.
	 */
	public void setCurrencyConversionFactor(FevCurrencyConversionFactor currencyConversionFactor)
	{
		FevCurrencyUnit currencyUnit = currencyConversionFactor.getCurrency();
		
		for (int probeCurrencyConversionFactorIndex = 0; probeCurrencyConversionFactorIndex < currencyConversionFactors.size(); probeCurrencyConversionFactorIndex++)
		{
			FevCurrencyConversionFactor probeCurrencyConversionFactor = currencyConversionFactors.get(probeCurrencyConversionFactorIndex);
			
			if (probeCurrencyConversionFactor.getCurrency().equals(currencyUnit))
			{
				currencyConversionFactors.set(probeCurrencyConversionFactorIndex, currencyConversionFactor);
				return;
			}
		}
		
		currencyConversionFactors.add(currencyConversionFactor);
	}
	
	public ArrayList<FevCurrencyUnit> getTradingCurrencyUnits()
	{
		ArrayList<FevCurrencyUnit> tradingCurrencyUnits = new ArrayList<FevCurrencyUnit>();
		
		// Starts at 1 so the home currency at index 0 is left out.
		for (int currencyConversionFactorIndex = 1; currencyConversionFactorIndex < currencyConversionFactors.size(); currencyConversionFactorIndex++)
		{
			FevCurrencyConversionFactor currencyConversionFactor = currencyConversionFactors.get(currencyConversionFactorIndex);
			
			if (currencyConversionFactor != null)
				tradingCurrencyUnits.add(currencyConversionFactor.getCurrency());
		}
		
		return tradingCurrencyUnits;
	}
	
	public void appendCurrencyConversionFactor(FevCurrencyConversionFactor currencyConversionFactor)
	{
		currencyConversionFactors.add(currencyConversionFactor);
	}
	
	public FevCurrencyUnit getHomeCurrency()
	{
		return getHomeCurrencyConversionFactor().getCurrency();
	}
	
	public int getNumberCurrencies()
	{
		return currencyConversionFactors.size();
	}
	
	public int getNumberTradingCurrencies()
	{
		// Guards the empty list so the count is 0 instead of -1.
		if (this.currencyConversionFactors.size() == 0)
			return 0;
		else
			return this.currencyConversionFactors.size() - 1;
	}
	
	public boolean isMultiCurrency()
	{
		return currencyConversionFactors.size() > 1;
	}
	
	/**
	 * Matches on the numeric unit ID instead of comparing currency objects.
	 */
	public boolean isCurrencyValid(int currencyID)
	{
		for (FevCurrencyConversionFactor currencyConversionFactor : currencyConversionFactors)
		{
			if (currencyConversionFactor.getCurrency().getUnitID() == currencyID)
				return true;
		}

		return false;
	}
	
	public void write(FevOutputStream fevOutputStream) throws FevStreamException
	{
		fevOutputStream.writeMarker((short) 12010);
		
		fevOutputStream.writeInt(periodIndex);
		
		// The factor count is written before the factors so read knows how many to rebuild; each
		// factor writes its currency ID and then its value.
		fevOutputStream.writeInt(currencyConversionFactors.size());
		
		for (FevCurrencyConversionFactor currencyConversionFactor : currencyConversionFactors)
		{
			currencyConversionFactor.write(fevOutputStream);
		}
		
		fevOutputStream.writeMarker((short) 12011);
	}
	
	public void read(FevInputStream fevInputStream) throws FevStreamException
	{		
		fevInputStream.readMarker((short) 12010);
		
		periodIndex = fevInputStream.readInt();
		
		// Starts a fresh list so reading into an existing instance replaces, rather than extends,
		// its factors.
		currencyConversionFactors = new ArrayList<FevCurrencyConversionFactor>();
		
		int numberPeriodCurrencyConversions = fevInputStream.readInt();
		
		for (int i = 0; i < numberPeriodCurrencyConversions; i++)
		{
			FevCurrencyConversionFactor currencyConversionFactor =
				new FevCurrencyConversionFactor(fevInputStream);
			
			currencyConversionFactors.add(currencyConversionFactor);
		}
		
		fevInputStream.readMarker((short) 12011);
	}
	
	public FevPeriodCurrencyExchange(FevInputStream fevInputStream) throws FevStreamException
	{
		read(fevInputStream);
	}
}
