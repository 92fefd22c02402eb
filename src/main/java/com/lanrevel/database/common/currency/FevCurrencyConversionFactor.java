/*
 * Pairs a currency unit with its conversion factor and can stream the pair: the currency goes out
 * as its unit ID followed by the factor value, and read restores them in that same order. Equality
 * and hashing look only at the currency, so a list can locate a factor by currency regardless of
 * its rate.
 */
package com.lanrevel.database.common.currency;

import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevCurrencyConversionFactor extends FevObject implements FevStreamable
{
	private FevCurrencyUnit currency;
	private FevValue conversionFactor;
	private boolean inherited = true;
	
	public FevCurrencyConversionFactor(FevCurrencyUnit currencyUnit, FevValue exchangeRate)
	{
		this.currency = currencyUnit;
		this.conversionFactor = exchangeRate;
	}

	public FevCurrencyUnit getCurrency()
	{
		return currency;
	}
	
	public FevValue getConversionFactor()
	{
		return conversionFactor;
	}
		
	/**
	 * Two factors for the same currency are equal even when their rates differ;
	 * FevPeriodCurrencyExchange relies on this when it replaces an entry through indexOf.
	 */
	public boolean equals(Object fevObject)
	{
		if (!(fevObject instanceof FevCurrencyConversionFactor))
			return false;
		
		FevCurrencyConversionFactor comparee = (FevCurrencyConversionFactor) fevObject;
		
		return currency.equals(comparee.currency);
	}
	
	public int hashCode()
	{
		return currency.hashCode();
	}
	
	public void write(FevOutputStream fevOutputStream) throws FevStreamException
	{
		if (!currency.isStaticEncoding())
			Log.fatal("Expecting conversion factor currency to be statically encoded. %s", currency);
		
		// Writes only the unit ID, which read turns back into a unit via
		// constructCurrencyUnitByID; the field order here must match read.
		currency.writeByUnitID(fevOutputStream);
		conversionFactor.write(fevOutputStream);
	}
	
	public void read(FevInputStream fevInputStream) throws FevStreamException
	{
		currency = FevCurrencyUnit.constructCurrencyUnitByID(fevInputStream);
		conversionFactor = FevValue.constructFevValueFromInputStream(fevInputStream);
	}

	public FevCurrencyConversionFactor(FevInputStream fevInputStream) throws FevStreamException
	{
		read(fevInputStream);
	}
}
