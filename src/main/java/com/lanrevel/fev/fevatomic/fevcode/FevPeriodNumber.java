/*
 * Represents the period-within-fiscal-year code field, stored in the inherited data string as a
 * two-character segment. Static helpers give the segment length and the full period-code length,
 * which is the fiscal-year length plus this segment. Values enter through an index, through a
 * string that is decoded and re-encoded, or from the stream. getFormCode joins the fiscal-year
 * code found on the same form with this segment, giving the period code. FevDayNumber and
 * FevSequenceCode take that period code from their period reference fields.
 */
package com.lanrevel.fev.fevatomic.fevcode;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodNumberAncillaryData;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevPeriodCodeAtomicFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevPeriodNumber extends FevCode 
{
    private static int typeConstant = 43;
    private static byte CURRENT_VERSION = 0;
    private static FevType type = new FevType(typeConstant);
    
    /**
     * The two characters for the period segment. FevSequenceCode uses it to locate the period
     * digits inside a transaction form code.
     */
    private static int PERIOD_SEGMENT_CODE_LENGTH = 2;

	public static final int ACCOUNT_PERIOD_FORMAT_MMMYY = 1;
	public static final int ACCOUNT_PERIOD_FORMAT_CALENDAR_MMMYY = 2;
	public static final int ACCOUNT_PERIOD_FORMAT_CALENDAR_MMMYY_DIRECTORY = 3;

    
    public static int getPeriodCodeLength()
	{return FevFiscalYearNumber.getFiscalYearCodeLength() + PERIOD_SEGMENT_CODE_LENGTH;
	}
	
    public static int getPeriodSegmentCodeLength()
	{return PERIOD_SEGMENT_CODE_LENGTH;
	}

    public static int getPeriodIndexFromPeriodCode(FevString periodCode)
	{return periodCode.decodeToInt();
	}

    public FevPeriodNumber(FevForm parent)
	{super(parent);
	 setVersion(CURRENT_VERSION);
	}

    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
	{new FevPeriodCodeAtomicFieldPanel(parentClerkedPanel,this);
	}
    
    public FevPeriodNumberAncillaryData getPeriodCodeAncillaryData()
	{FevFieldAncillaryData fieldAnciallaryData;
	 fieldAnciallaryData = getFieldAncillaryData();
	 // Any ancillary data that is not a FevPeriodNumberAncillaryData is logged as fatal, with its
	 // class name, before the cast.
	 if (!(fieldAnciallaryData instanceof FevPeriodNumberAncillaryData))
	    {Log.fatal("Expecting FevPeriodNumberAncillaryData found %s",fieldAnciallaryData.getClass());
	    }
	 return (FevPeriodNumberAncillaryData)fieldAnciallaryData;
	}

    protected void copyFieldAncillaryData(FevField receiverField) 
	{FevPeriodNumber receiverPeriodNumber = (FevPeriodNumber)receiverField;
	 FevPeriodNumberAncillaryData periodNumberAncillaryData = (FevPeriodNumberAncillaryData)getFieldAncillaryData();
	 // The receiver, which must be a FevPeriodNumber, gets its own copy built against itself.
	 receiverPeriodNumber.setFieldAncillaryData(periodNumberAncillaryData.copy(receiverPeriodNumber));
		
	}

    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException
	{return FevPeriodNumberAncillaryData.constructFevPeriodCodedAncillaryDataFromInputStream(this,in);
	}

    public int getTypeConstant() 
	{return typeConstant;
	}

    public FevType getType() 
	{return type;
	}
    
    public void setPeriodByIndexInFiscalYear(int periodNumber)
	{FevString s = new FevString(periodNumber,true,1,PERIOD_SEGMENT_CODE_LENGTH);
	 setDataString(s);
	}

    public void setPeriodByString(FevString periodNumberString)
    {int periodNumber = periodNumberString.decodeToInt();
     setPeriodByIndexInFiscalYear(periodNumber);
    }
    
    public int getPeriodIndexInFiscalYear()
	{if(this.isEntered()==false)
	{
		// Reading from a not-entered field is logged as fatal before the decode.
		Log.fatal("Unable to get period index in fiscal year from a not entered field");
	}
	return dataString.decodeToInt();
	}

    public FevField copyFieldData(FevForm parent) 
	{FevPeriodNumber copyFevPeriodNumber;
	 copyFevPeriodNumber = new FevPeriodNumber(parent);
	 // Only the data string is copied. The constructor sets the version, and ancillary data is
	 // copied separately.
	 copyFevPeriodNumber.setDataString(dataString);
	 return copyFevPeriodNumber;
	}

    public void generateTestData() 
	{Log.fatal("generateTestData() in FevPeriodNumber NOT IMPLEMENTED YET");
	}

    public FevString getFormCode() 
	{FevForm periodForm;
	 FevField fiscalYearField;
	 FevFiscalYearRef fiscalYearRef;
	 periodForm = getParentForm();
	 // The parent form is expected to hold the fiscal-year reference under this label; any other
	 // type is logged as fatal before the cast.
	 fiscalYearField = periodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR);
	 if (!(fiscalYearField instanceof FevFiscalYearRef))
		{Log.fatal("Expecting FevFiscalYearRef found %s",fiscalYearField.getClass());
		}
	 fiscalYearRef = (FevFiscalYearRef)fiscalYearField;
	 // The fiscal-year code comes first and this segment second, so the result is 4 + 2 = 6
	 // characters long, matching getPeriodCodeLength.
	 return fiscalYearRef.getFiscalYearCodeString().concat(getDataString());
	}

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException 
	{out.writeFevString(dataString);
	}

    public void readSpecializedData(FevInputStream in) throws FevStreamException 
	{FevString fevString = in.readFevString();
	 setDataString(fevString);
	}

    public void doAfterInputProcessing() 
	{
		
	}

    public void createDefaultFieldAncillaryData(FevString label) 
	{FevDBState dbState;
	
	 dbState = getDBState();
	 FevPeriodNumberAncillaryData ancillaryData = new FevPeriodNumberAncillaryData(this);
	 // The defaults are editable and filled in from the label and database state before being
	 // attached.
	 ancillaryData.setImmutable(false);
	 ancillaryData.setDefaultValues(label,dbState);
	 setFieldAncillaryData(ancillaryData);
	}

    public void setSampleValue() 
	{Log.fatal("Method setSampleValue not implemented yet in class: com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber");
	}
    
    public boolean canFieldAcceptImportData()
	{return false;
	}
	
    public boolean canFieldBeEnteredWithGivenInput(FevString input,FevDBState dbState)
	{Log.fatal("Cannot import data into FevPeriodNumber (%s) ",input);
	 return false;
	}

}
