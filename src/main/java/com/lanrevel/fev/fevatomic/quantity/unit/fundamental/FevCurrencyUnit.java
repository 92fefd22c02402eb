package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * This class represents a unit of currency.
 * A currency unit is either static, identified by its own unit ID, or relative, identified by an index into the
 * currency exchange database (CED) offset by CURRENCY_EXCHANGE_INDEX_BASE.
 * Unit IDs of 1000 and above are static encodings.
 */

public class FevCurrencyUnit extends FevUnit
{
	/**
	 * Indicator string for an encoded currency unit. Not used in this class.
	 */
	private static final FevString CURRENCY_EXCHANGE_ENCODING_INDICATOR_STRING = new FevString("x");	
	
	/**
	 * Given an index in the CED, this returns the encoded unit ID for that index.
	 * @param currencyExchangeIndex
	 */
	public static FevString getUnitIDFromCurrencyExchangeIndex(int currencyExchangeIndex)
	{
		// Example: exchange index 3 becomes the unit ID "503".
		int encodedIndex = encodeCurrencyExchangeIndexIntoCurrencyUnitID(currencyExchangeIndex);
		return new FevString(encodedIndex);
	}

	/**
	 * The currency exchange database has a base of 0; relative currency unit IDs are the index plus this base.
	 */
	public static final int CURRENCY_EXCHANGE_INDEX_BASE = 500;
	
	/**
	 * The index must stay below 500. At 500 or above the result reaches 1000 and would be read as
	 * a static encoding.
	 */
	public static int encodeCurrencyExchangeIndexIntoCurrencyUnitID(int currencyExchangeIndex)
	{
		return currencyExchangeIndex + CURRENCY_EXCHANGE_INDEX_BASE;
	}
	
	public static int decodeCurrencyExchangeIndexFromUnitID(FevString unitID)
	{
		return decodeCurrencyExchangeIndexFromUnitID(unitID.decodeToInt());
	}

	public static int decodeCurrencyExchangeIndexFromUnitID(int unitID)
	{
		return unitID - CURRENCY_EXCHANGE_INDEX_BASE;
	}
	

	public static boolean isCurrencyUnit(int unitID)
	{
		// This covers relative IDs from 500 to 999 and static IDs from 1000 to 2999. The lower
		// bound is inclusive and the upper bound is exclusive.
		return (unitID >= CURRENCY_EXCHANGE_INDEX_BASE && unitID < 3000);
	}
	
	public static boolean isStaticEncoding(int unitID)
	{
		// IDs from 500 to 999 are relative encodings. Only 1000 and above identify a currency
		// directly.
		return (unitID >= 1000);
	}
	
	

	public static FevCurrencyUnit getHomeCurrencyUnit()
	{
		// The home currency is always exchange index 0, so its ID is 500. It is always relative
		// and resolved through the current database.
		return FevCurrencyUnit.getCurrencyUnitFromCurrencyUnitID(encodeCurrencyExchangeIndexIntoCurrencyUnitID(0));
	}
	
	public static FevCurrencyUnit getCurrencyUnitFromCurrencyUnitID(int currencyUnitID)
	{
		if (isStaticEncoding(currencyUnitID)) return FevUnitDefinitions.getCurrencyUnitByID(currencyUnitID);
		// This builds a relative unit that holds only its index. All of its data comes from the
		// exchange database when it is read.
		return new FevCurrencyUnit(FevCurrencyUnit.decodeCurrencyExchangeIndexFromUnitID(currencyUnitID));
	}
	
	/**
	 * This constructor creates a currency unit using the index into the currency exchange database.
	 * @param currencyExchangeIndex is the index into the currency exchange database that this unit represents.
	 */
	public FevCurrencyUnit(int currencyExchangeIndex)
	{
		// The stored precision (0) and rounding (null) are never used, because the getters
		// delegate to the database unit for IDs below 1000.
		super(getUnitIDFromCurrencyExchangeIndex(currencyExchangeIndex), null, null, 50, null, 0, null, false);
		currencyUnitType = CURRENCY_TYPE_RELATIVE;
	}

	private int decodeCurrencyExchangeUnitFromEncodedCurrencyID()
	{
		// The decode is only meaningful for relative units. A static unit's ID minus 500 is not an
		// exchange index.
		if (currencyUnitType != CURRENCY_TYPE_RELATIVE) Log.fatal("Cannot get a currency exchange index from a static currency unit.");
		return FevCurrencyUnit.decodeCurrencyExchangeIndexFromUnitID(getUnitIDFevString());
	}
	
	public boolean isStaticEncoding()
	{
		return (getUnitID() >= 1000);
	}
	
	//A static currency unit is identified by its own unit ID.
	public static final int CURRENCY_TYPE_STATIC = 0;
						
	//A relative currency unit is identified by its currency exchange database index.
	public static final int CURRENCY_TYPE_RELATIVE = 1;

	private int currencyUnitType = CURRENCY_TYPE_STATIC;
	
	private boolean initialized = false;

	private FevString countryName;
	private FevString currencyCode;
	private FevString currencyName;
	private FevString tradingSymbol;
	private FevString numericCurrencyCode;

	public FevCurrencyUnit(FevString unitID, FevString countryName, FevString currencyName, FevString currencyCode, FevString symbol, FevString tradingSymbol, 
			FevString numericCurrencyCode, FevChar inputKey, int precision, FevRoundingMethod roundingMethod)
	{
		super(unitID, currencyName, symbol, 50, inputKey, precision, roundingMethod, false);

		this.countryName = countryName;
		this.currencyCode = currencyCode;
		this.currencyName = currencyName;
		this.tradingSymbol = tradingSymbol;
		this.numericCurrencyCode = numericCurrencyCode;
		currencyUnitType = CURRENCY_TYPE_STATIC;
	}

	private FevCurrencyUnit getStaticCurrencyUnit()
	{
		// A unit goes to the database only if it is relative and its ID is below 1000. A copy made
		// by copyStaticToRelative keeps a static ID and so resolves to itself.
		if (currencyUnitType != CURRENCY_TYPE_STATIC && !isStaticEncoding())
		{
			FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
			return currencyExchangeDB.getCurrencyUnitFromIndex(decodeCurrencyExchangeUnitFromEncodedCurrencyID());
		}
		return this;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof FevCurrencyUnit)) return false;
		FevCurrencyUnit compareeCurrencyUnit = (FevCurrencyUnit)o;
		
		return hashCode() == compareeCurrencyUnit.hashCode();
	}

	public int hashCode() 
	{
		// Relative units hash to the static unit found through the exchange database. Hashing and
		// equality therefore change with the database contents and need it to be available.
		return getStaticCurrencyUnit().getUnitID();
	}

	public FevString getName()
	{
		// The getters below share one rule: static IDs read this object's own fields, and relative
		// IDs delegate to the unit from the database.
		if (isStaticEncoding()) return super.getName();
		return getStaticCurrencyUnit().getName();
	}

	public FevString getCurrencyCode()
	{
		if (isStaticEncoding()) return currencyCode;
		return getStaticCurrencyUnit().getCurrencyCode();
	}

	public FevString getCountryName()
	{
		if (isStaticEncoding()) return countryName;
		return getStaticCurrencyUnit().getCountryName();
	}

	public FevString getCurrencyName()
	{
		if (isStaticEncoding()) return currencyName;
		return getStaticCurrencyUnit().getCurrencyName();
	}

	public FevString getSymbol()
	{
		if (isStaticEncoding()) return super.getSymbol();
		return getStaticCurrencyUnit().getSymbol();
	}

	public FevString getTradingSymbol()
	{
		if (isStaticEncoding()) return tradingSymbol;
		return getStaticCurrencyUnit().getTradingSymbol();
	}

	public FevString getAppropriateSymbol()
	{
		// The exchange database is consulted even for static units, to find the home currency's
		// code.
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();

		FevString homeCurrencyCode = currencyExchangeDB.getHomeCurrency().getCurrencyCode();
			
		//If the currency code for this currency is the same as the currency code for the home currency, then the regular symbol is used; otherwise the trading symbol. 
		if (this.getCurrencyCode().equals(homeCurrencyCode)) return this.getSymbol();
		return this.getTradingSymbol();
	}

	/**
	 * The currency symbol is either a certain symbol like $ or a currency code such as USD.
	 */
	
	public static final int CURRENCY_SYMBOL_OPTION_USE_SYMBOL = 0;
	public static final int CURRENCY_SYMBOL_OPTION_USE_CODE = 1; 
	
	/**
	 * Valid symbol options are 0 and 1. Any other value logs a fatal error and returns null.
	 */
	public static final int MAXIMUM_CURRENCY_SYMBOL_OPTION = 1;
	
	/**
	 * The currency symbol is the general symbol such as $ that is related to a currency such as a dollar, or the currency code, which is
	 * a 3 letter code such as USD to identify the currency.
	 */
	public static FevString getCurrencySymbolTypeDescription(int currencySymbolType)
	{
		switch (currencySymbolType)
		{
		case CURRENCY_SYMBOL_OPTION_USE_SYMBOL:
			return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "currencySymbolTypeSymbol");
		case CURRENCY_SYMBOL_OPTION_USE_CODE:
			return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "currencySymbolTypeCode");
		default:
			Log.fatal("Unknown currency symbol type: %d", currencySymbolType);
			return null;
		}
	}
	
	public FevString getAppropriateSymbol(int currencySymbolType)
	{
		switch (currencySymbolType)
		{
		case CURRENCY_SYMBOL_OPTION_USE_SYMBOL:
			return getAppropriateSymbol();
		case CURRENCY_SYMBOL_OPTION_USE_CODE:
			// The code option returns the currency code for every currency, including the home
			// currency.
			return this.getCurrencyCode();
		default:
			Log.fatal("Unknown currency symbol type: %d", currencySymbolType);
			return null;
		}
	}
	
	public FevString getCurrencyDescription()
	{
		return FevString.format("%s %s", this.getCountryName(), this.getCurrencyName());
	}

	public FevString getNumericCurrencyCode()
	{
		if (isStaticEncoding()) return numericCurrencyCode;
		return getStaticCurrencyUnit().getNumericCurrencyCode();
	}

	public FevChar getInputKey()
	{
		if (isStaticEncoding()) return super.getInputKey();
		return getStaticCurrencyUnit().getInputKey();
	}

	public int getPrecision()
	{
		if (isStaticEncoding()) return super.getPrecision();
		return getStaticCurrencyUnit().getPrecision();
	}
	
	public FevRoundingMethod getRoundingMethod()
	{
		if (isStaticEncoding()) return super.getRoundingMethod();
		return getStaticCurrencyUnit().getRoundingMethod();
	}

	public String toString()
	{
		return String.format("Name:%s symbol:%s  country: %s dimension: %s key:%s base:%s", getName(), getSymbol(), getCountryName(), 
				getUnitDimensionName(getUnitDimension()), getInputKey(), isDimensionalityBase());
	}
	
	public FevCurrencyUnit copyStaticToRelative()
	{
		// The copy keeps the static unit ID, so getters still read the copied fields. Only the
		// type changes, and with it how write behaves.
		FevCurrencyUnit copy = new FevCurrencyUnit(this.getUnitIDFevString(), this.getCountryName(), this.getCurrencyName(), this.getCurrencyCode(), this.getSymbol(), this.getTradingSymbol(), this.getNumericCurrencyCode(), this.getInputKey(), this.getPrecision(), this.getRoundingMethod());
		copy.currencyUnitType = FevCurrencyUnit.CURRENCY_TYPE_RELATIVE;
		return copy;
	}
	
	//This looks up the index into the current CED. It must only be used if this currency unit is statically encoded.
	public int lookupCurrencyExchangeIndex() 
	{
		if (!isStaticEncoding()) Log.fatal("Cannot lookup the currency exchange index for not statically encoded currency unit.");
		// The index is found by searching the current exchange database for this unit, and -1
		// means it is absent.
		return FevCommonMain.returnCurrencyExchangeDB().getIndexOfCurrencyUnit(this);
	}
	
	public int getCurrencyExchangeIndex() 
	{
		// Static units search the database. Relative units decode their index directly from the
		// ID.
		if (isStaticEncoding()) return lookupCurrencyExchangeIndex();
		return FevCurrencyUnit.decodeCurrencyExchangeIndexFromUnitID(this.getUnitID());
	}
	
	public void write(FevOutputStream out) throws FevStreamException
	{
		//If this is a static currency unit, then write it as a unit ID encoded from its exchange index.
		if (currencyUnitType == CURRENCY_TYPE_STATIC)
		{
			int currencyExchangeIndex = this.lookupCurrencyExchangeIndex(); 
			// A static currency that is absent from the database is written by its own unit ID.
			// One that is present is written as 500 plus its index.
			if (currencyExchangeIndex == -1) 
			{
				//If the currency exchange index is not found, then this is not a currency unit from the CED.
				super.write(out);
			}
			else
			{
				FevString unitID = getUnitIDFromCurrencyExchangeIndex(currencyExchangeIndex);
				unitID.write(out);
			}
		}
		//RELATIVE - write the unit based on the index found in the current conversion DB.
		else
		{
			int currencyExchangeIndex;
			// Unlike the static branch, the relative branch has no fallback: an index that is not
			// found is logged as fatal.
			if (this.isStaticEncoding()) currencyExchangeIndex = this.lookupCurrencyExchangeIndex();
			else currencyExchangeIndex = decodeCurrencyExchangeUnitFromEncodedCurrencyID();
			if (currencyExchangeIndex == -1) Log.fatal("Cannot find currency exchange index: %s", this.getUnitIDFevString());

			FevString unitID = getUnitIDFromCurrencyExchangeIndex(currencyExchangeIndex);
			unitID.write(out);
		}
	}
	
	public void writeByUnitID(FevOutputStream out) throws FevStreamException
	{
		// This writes the plain unit ID with no database encoding. It pairs with
		// constructCurrencyUnitByID.
		super.write(out);
	}

	//The currency unit is looked up by its unit ID rather than created directly.
	public static FevCurrencyUnit constructCurrencyUnitByID(FevInputStream in) throws FevStreamException
	{
		FevString unitID = FevString.constructFevStringFromInputStream(in);
		// The ID read here is not decoded as an exchange index. It is looked up directly in the
		// unit definitions.
		int unitIDInt = unitID.decodeToInt();
		
		return FevUnitDefinitions.getCurrencyUnitByID(unitIDInt); 
	}
	
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * The layout name must match getMessageLayoutID, and the message keys must match those used in
	 * getCurrencySymbolTypeDescription.
	 */
	private static final String MESSAGE_SCRIPT = 
			  "^layout:CurrencyUnitMessages^"
			+ "^view:messages^"
			+ "^message:currencySymbolTypeSymbol:currency symbol^"
			+ "^message:currencySymbolTypeCode:currency code^"
			+ "^/view^"
			+ "^/layout^";
	
	public static String getMessageLayoutID()
	{
		return "CurrencyUnitMessages";
	}
}
