/*
 * Represents the fiscal-year code field, kept in the inherited data string as a four-character
 * code. Static helpers expose that length and decode a code to its index, and FevPeriodNumber and
 * FevSequenceCode build their own lengths and offsets on that length. Instances can be set from an
 * index, from another field's value, or as the successor of a previous year's field. Its form code
 * is just its own data string, and it is the prefix that FevPeriodNumber.getFormCode prepends.
 */
package com.lanrevel.fev.fevatomic.fevcode;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearNumberAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevFiscalYearCodeAtomicFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFiscalYearNumber extends FevCode 
{
    /**
     * The width of a fiscal-year code. Period and transaction code lengths are computed from it,
     * so changing it shifts their layouts too.
     */
    private static int FISCAL_YEAR_CODE_LENGTH = 4;
    private static int typeConstant = 42;
    private static byte CURRENT_VERSION = 0;
    private static FevType type = new FevType(typeConstant);

    public static int getFiscalYearCodeLength()
	{return FISCAL_YEAR_CODE_LENGTH;
	}
    
    public static int getFiscalYearIndexFromFiscalYearCode(FevString fiscalYearCode)
	{return fiscalYearCode.decodeToInt();
	}
	
    public FevFiscalYearNumber(FevForm parent)
	{super(parent);
	 setVersion(CURRENT_VERSION);
	}
	
    public FevString getFiscalYearNumber()
	{return dataString;
	}
	
    public void setFiscalYearNumber(FevString fiscalYearNumber)
	{dataString = fiscalYearNumber;
	}
	
    public void setFiscalYearNumberFromIndex(int fiscalYearIndex)
	{dataString = new FevString(fiscalYearIndex,true,1,FISCAL_YEAR_CODE_LENGTH);
	}
	
	public int getFiscalYearIndex()
		{if(this.isEntered()==false)
		{
			// A not-entered field is logged as fatal before the decode is attempted.
			Log.fatal("Unable to get fiscal year index from a not entered field");
		}
		return dataString.decodeToInt();
		}
	
	public FevString getFormCode()
		{return getDataString();
		}
	
	
    public void createDefaultFieldAncillaryData(FevString label) 
	{FevDBState dbState;
	
	 dbState = getDBState();
	 FevFiscalYearNumberAncillaryData ancillaryData = new FevFiscalYearNumberAncillaryData(this);
	 // The defaults are left mutable and filled in from the label and database state before being
	 // attached to this field.
	 ancillaryData.setImmutable(false);
	 ancillaryData.setDefaultValues(label,dbState);
	 setFieldAncillaryData(ancillaryData);
	}

    public FevFiscalYearNumberAncillaryData getFiscalYearCodeAncillaryData()
	{FevFieldAncillaryData fieldAnciallaryData;
	 fieldAnciallaryData = getFieldAncillaryData();
	 // The check accepts only FevFiscalYearNumberAncillaryData, although the log text names
	 // FevCodeAncillaryData.
	 if (!(fieldAnciallaryData instanceof FevFiscalYearNumberAncillaryData))
	    {Log.fatal("Expecting FevCodeAncillaryData found %s",fieldAnciallaryData.getClass());
	    }
	 return (FevFiscalYearNumberAncillaryData)fieldAnciallaryData;
	}

    protected void copyFieldAncillaryData(FevField receiverField) 
	{FevFiscalYearNumber receiverFiscalYearNumberField = (FevFiscalYearNumber)receiverField;
	 FevFiscalYearNumberAncillaryData fiscalYearNumberAncillaryData = (FevFiscalYearNumberAncillaryData)getFieldAncillaryData();
	 // The receiver gets its own copy of the ancillary data, built against the receiver field.
	 receiverFiscalYearNumberField.setFieldAncillaryData(fiscalYearNumberAncillaryData.copy(receiverFiscalYearNumberField));
		
	}

    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
	{new FevFiscalYearCodeAtomicFieldPanel(parentClerkedPanel, this);
	}

    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException
	{return FevFiscalYearNumberAncillaryData.constructFevFiscalYearCodeAncillaryDataFromInputStream(this,in);
	}

    public int getTypeConstant() 
	{return typeConstant;
	}

    public FevType getType() 
	{return type;
	}

    public FevField copyFieldData(FevForm parent) 
	{FevFiscalYearNumber copyFiscalYearNumber;
	 copyFiscalYearNumber = new FevFiscalYearNumber(parent);
	 // Unlike the other code fields in this package, the copy also takes on this field's version
	 // rather than keeping CURRENT_VERSION. It then gets the same FevString instance.
	 copyFiscalYearNumber.setVersion(getVersion());
	 copyFiscalYearNumber.setFiscalYearNumber(dataString);
	 return copyFiscalYearNumber;
	}

    public void setToNextFiscalYearCode(FevFiscalYearNumber lastFiscalYearNumber) 
	{int fiscalYearNumber = lastFiscalYearNumber.getFiscalYearNumber().decodeToInt();
	 fiscalYearNumber++;
	 dataString = new FevString(fiscalYearNumber,true,1,FISCAL_YEAR_CODE_LENGTH);
	}

    public void generateTestData() 
	{
	}

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{out.writeFevString(dataString);
	}

    public void readSpecializedData(FevInputStream in) throws FevStreamException
	{FevString fevString = in.readFevString();
	 setFiscalYearNumber(fevString);
	}

    public void doAfterInputProcessing() 
	{
		
	}
    
    public void setSampleValue() 
	{Log.fatal("Method setSampleValue not implemented yet in class: com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber");
	}
    
    public boolean canFieldAcceptImportData()
	{return false;
	}
	
    public boolean canFieldBeEnteredWithGivenInput(FevString input,FevDBState dbState)
	{Log.fatal("Cannot import data into FevFiscalYearNumber (%s) ",input);
	 return false;
	}

}
