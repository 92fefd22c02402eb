/*
 * Ancillary data for a currency exchange field that adds no fields of its own. Streaming delegates
 * entirely to the superclass, and after a read the version is reset to 5. Size queries and default
 * values are not supported for this type: those methods log a fatal message, and the size methods
 * return null if logging returns.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevCurrencyExchangeField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevCurrencyExchangeAncillaryData extends FevFieldAncillaryData
{
    // ----- Class Constants

    private static final byte CURRENCY_EXCHANGE_ANCILLARY_DATA_VERSION = 5;

    public FevCurrencyExchangeAncillaryData(FevCurrencyExchangeField currencyExchangeField)
    {
        super(currencyExchangeField);
        // New objects start at version 5; read() replaces this with the stream's byte until
        // readSpecializedData resets it.
        setVersion(CURRENCY_EXCHANGE_ANCILLARY_DATA_VERSION);
    }

   public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState)
   {
      Log.fatal(
         "Method getSizeCalculatedFromSpecAndLayout should not be called for class: FevCurrencyExchangeAncillaryData");
      return (null);
   }

   public void setDefaultValues(FevString label, FevDBState dbState)
   {
      // Defaults are refused for this type, so nothing, not even the label, is set here.
      Log.fatal(
         "Method setDefaultValues should not be called for class: FevCurrencyExchangeAncillaryData");
   }

   public FevDimension getSize()
   {
      Log.fatal("Method getSize should not be called for class: FevCurrencyExchangeAncillaryData");
      return (null);
   } // end of getSize()

    public FevCurrencyExchangeAncillaryData copy(FevCurrencyExchangeField copyOwner)
    {
        FevCurrencyExchangeAncillaryData currencyExchangeAncillaryData = new FevCurrencyExchangeAncillaryData(copyOwner);
        // The new object is tied to the given owner, and the data is copied from this one.
        currencyExchangeAncillaryData.copyData(this);
        return (currencyExchangeAncillaryData);
    }

    protected void copyData(FevAtomicFieldAncillaryData source)
    {
        super.copyData(source);
    }

    // To and from streams
    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        super.readSpecializedData(in);
        // Restamping after the superclass read means a later write always reports version 5,
        // whatever version was read.
        setVersion(CURRENCY_EXCHANGE_ANCILLARY_DATA_VERSION);
    }

    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException
    {
        super.writeSpecializedData(out);
    }

    public static FevCurrencyExchangeAncillaryData constructFevCurrencyExchangeAncillaryDataFromInputStream(FevCurrencyExchangeField owner, FevInputStream in)
        throws FevStreamException
    {
        FevCurrencyExchangeAncillaryData currencyExchangeAncillaryData = new FevCurrencyExchangeAncillaryData(owner);
        // The constructor's version stamp is overwritten by read(), which takes the version from
        // the stream.
        currencyExchangeAncillaryData.read(in);
        return (currencyExchangeAncillaryData);
    }

} // end of FevCurrencyExchangeAncillaryData
