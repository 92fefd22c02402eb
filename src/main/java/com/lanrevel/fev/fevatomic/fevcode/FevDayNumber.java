/*
 * Represents a day-number code field on a calendar day form. The day number lives in its own
 * FevString field rather than the inherited data string, and it is streamed as a single FevString.
 * getFormCode builds the day's full code by prefixing the period code of the accounting-period
 * field on the same form. Ancillary data is made in one of two ways:
 * createDefaultFieldAncillaryData builds fresh defaults, and copyFieldAncillaryData copies them to
 * another field. The field cannot take imported data.
 */
package com.lanrevel.fev.fevatomic.fevcode;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDayNumberAncillaryData;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDayNumber extends FevCode 
{
    private static int typeConstant = 56;
    private static byte CURRENT_VERSION = 0;
    private static FevType type = new FevType(typeConstant);
    
    /**
     * Starts as the not-entered marker until setDayByIndex, setDayNumber or readSpecializedData
     * replaces it.
     */
    private FevString dayNumber = FevString.NOT_ENTERED_STRING;
    
    public FevDayNumber(FevForm parent)
	{super(parent);
	 // Every new instance, including copies made by copyFieldData, is stamped with
	 // CURRENT_VERSION.
	 setVersion(CURRENT_VERSION);
	}
    
    public FevString getDayNumber()
	{return dayNumber;
	}
    
    public void setDayNumber(FevString dayNumber)
	{this.dayNumber = dayNumber;
	}

    @Override
    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
	{super.constructAtomicFieldPanel(parentClerkedPanel);
	}
    
    public FevDayNumberAncillaryData getDayNumberAncillaryData()
	{FevFieldAncillaryData fieldAnciallaryData;
	 fieldAnciallaryData = getFieldAncillaryData();
	 // Only a FevDayNumberAncillaryData is accepted here; any other kind is logged as fatal with
	 // its class name before the cast.
	 if (!(fieldAnciallaryData instanceof FevDayNumberAncillaryData))
	    {Log.fatal("Expecting FevDayNumberAncillaryData found %s",fieldAnciallaryData.getClass());
	    }
	 return (FevDayNumberAncillaryData)fieldAnciallaryData;
	}

    protected void copyFieldAncillaryData(FevField receiverField) 
	{FevDayNumber receiverDayNumber = (FevDayNumber)receiverField;
	 FevDayNumberAncillaryData dayNumberAncillaryData = (FevDayNumberAncillaryData)getFieldAncillaryData();
	 // The receiver must be a FevDayNumber, and it gets a copy built for itself, so the two fields
	 // do not share one ancillary object.
	 receiverDayNumber.setFieldAncillaryData(dayNumberAncillaryData.copy(receiverDayNumber));
		
	}

    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException
	{return FevDayNumberAncillaryData.constructFevPeriodCodedAncillaryDataFromInputStream(this,in);
	}

    public int getTypeConstant() 
	{return typeConstant;
	}

    public FevType getType() 
	{return type;
	}
    
    public void setDayByIndex(int dayIndex)
	{FevString s = new FevString(dayIndex+1,true,1,2);
	 setDayNumber(s);
	}

    public FevField copyFieldData(FevForm parent) 
	{FevDayNumber copyDayNumber;
	 copyDayNumber = new FevDayNumber(parent);
	 // Only the day number is carried over. The version comes from the constructor and ancillary
	 // data is left to copyFieldAncillaryData.
	 copyDayNumber.setDayNumber(dayNumber);
	 return copyDayNumber;
	}

    public void generateTestData() 
	{Log.fatal("generateTestData() in FevDayNumber NOT IMPLEMENTED YET");
	}

    public FevString getFormCode() 
	{
    	FevForm dayForm;
	 FevAccountingPeriodRef periodRef;
	 dayForm = getParentForm();
	 
	 // The parent form must hold a FevAccountingPeriodRef under this label, because the cast has
	 // no type check.
	 periodRef = (FevAccountingPeriodRef)dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_ACCOUNTING_PERIOD);
	 // The day code is the period code followed by this field's day number.
	 return periodRef.getPeriodCodeString().concat(dayNumber);
	}

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException 
	{out.writeFevString(dayNumber);
	}

    public void readSpecializedData(FevInputStream in) throws FevStreamException 
	{FevString fevString = in.readFevString();
	 setDayNumber(fevString);
	}

    public void doAfterInputProcessing() 
	{
		
	}

    public void createDefaultFieldAncillaryData(FevString label) 
	{FevDBState dbState;
	
	 dbState = getDBState();
	 FevDayNumberAncillaryData ancillaryData = new FevDayNumberAncillaryData(this);
	 // The defaults stay editable, and they are filled in from the label and the field's current
	 // database state before being attached.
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
	{Log.fatal("Cannot import data into FevDayNumber (%s) ",input);
	 return false;
	}

}
