/*
 * Represents the sequence part of a transaction's code. It is hidden from data entry, builds no
 * panel of its own and always reports itself as entered. getFormCode joins the transaction's
 * period code, its transaction type and this four-character sequence. When the sequence is empty,
 * a run of UNASSIGNED_CHAR is used in its place. Static helpers give the full transaction code
 * length and recover the overall period index from a code's leading segments. The text block, the
 * expression result and the stream output all use that code or the raw data string.
 */
package com.lanrevel.fev.fevatomic.fevcode;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevSequenceCode extends FevCode 
{
    private static int typeConstant = 44;
    private static byte CURRENT_VERSION = 0;
    private static FevType type = new FevType(typeConstant);
	
    private static final int TRANSACTION_SEQUENCE_CODE_LENGTH = 4;
	public static final FevChar UNASSIGNED_CHAR = new FevChar('|');
	/**
	 * Four copies of UNASSIGNED_CHAR, standing in for a sequence that has not been assigned yet.
	 */
	private static final FevString UNASSIGNED_SEQUENCE = FevString.getCharRepetition(UNASSIGNED_CHAR,TRANSACTION_SEQUENCE_CODE_LENGTH);

    public static int getTransactionSequenceCodeLength()
	{return TRANSACTION_SEQUENCE_CODE_LENGTH;
	}
    
    //Reads the fiscal year and period segments at the start of a transaction form code.
    public static int getPeriodIndexFromTransactionFormCode(FevString transactionFormCode)
    {
    	// The fiscal-year segment takes the first 4 characters, and the period segment follows it.
    	// The digits are parsed with Integer.valueOf, so non-numeric text throws
    	// NumberFormatException.
    	int start = FevFiscalYearNumber.getFiscalYearCodeLength();
    	FevString fiscalYearSegment  = transactionFormCode.substring(0,start);
    	int fiscalYearIndex = Integer.valueOf(fiscalYearSegment.toString());
    	// Only the fiscal-year value is made zero-based; the period value is passed on as parsed.
    	// For a code starting "000305", the fiscal-year index becomes 2 and the period index 5.
    	fiscalYearIndex--;
    	int end = start+FevPeriodNumber.getPeriodSegmentCodeLength();
    	FevString periodSegment = transactionFormCode.substring(start,end);
    	int periodIndexInFiscalYear = Integer.valueOf(periodSegment.toString());
    	// The period reference is built without a parent form, just to convert the two indexes
    	// into a single period index.
    	FevAccountingPeriodRef periodRef = new FevAccountingPeriodRef(null,fiscalYearIndex,periodIndexInFiscalYear);
    	return periodRef.getPeriodIndex();
    }
    
    public static int getTransactionFormCodeLength()
	{return FevPeriodNumber.getPeriodCodeLength()+FevTransactionType.getTransactionTypeCodeLength()+getTransactionSequenceCodeLength();
	}
    
    public FevSequenceCode(FevForm parent)
	{super(parent);
	 setVersion(CURRENT_VERSION);
	}
    
    public int getTypeConstant() 
	{return typeConstant;
	}

    public FevType getType() 
	{return type;
	}
    
	public boolean isDataEntryAllowed()
		{return false;
		}
	
	public boolean isIntrinsicallyHiddenFromDataEntry()
	{return true;
	}
	
	public FevFieldPanel createFieldPanel(FevClerkedPanel parentClerkedPanel,boolean paintMode)
		{return null;	
		}

	public FevString getPossiblyUnresolvedFormCode()
	{return getFormCode();
	}
	
	public FevString getFormCode()
		{FevForm parent;
		 FevField field;
		 FevAccountingPeriodRef periodRef;
		 FevTransactionType transactionType;
		 FevString formCode;
		 parent = getParentForm();
		 // The period reference is fetched with getFieldFromForm, so the form has to hold it. The
		 // transaction type below is fetched with the null-tolerant lookup.
		 periodRef = (FevAccountingPeriodRef)parent.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
		 FevString periodCodeString = periodRef.getPeriodCodeString();
		 field = parent.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE);
		 // A form without a transaction type field gets a temporary one holding "??", so the code
		 // still has something in the type position.
		 if	(field == null)	
		 {	
			 transactionType = new FevTransactionType(parent);
			 transactionType.setTransactionTypeString(new FevString("??"));	
		 }
		 else
		 {
			 transactionType = (FevTransactionType)field;
		 }
		 // An empty sequence is replaced by the unassigned marker, keeping the code at full
		 // length.
		 if (getDataString().length() == 0)
				formCode =periodCodeString.concat(transactionType.toFevStringValue()).concat(UNASSIGNED_SEQUENCE);
			else
				formCode = periodCodeString.concat(transactionType.toFevStringValue()).concat(getDataString());
		
		return formCode;
		}
	
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevDBState dbState)

    {
			// The model uses fixed placeholder text rather than the real code, drawn in the data
			// component's font.
			return new FevTextBlock(new FevString("XXXXXXXXXXXX"),getAtomicFieldAncillaryData().getDataComponent().getComponentFont());
 
    }
	
    public FevTextBlock getTextBlock(FevExecutionContext executionContext,FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) 
	    {FevString fevString;
		 FevFont font;
		 // A non-null format spec is logged as fatal; the text is always the plain form code.
		 if (textBlockTermReportFormatSpec != null)
			{Log.fatal("Text block term format spec cannot be used with FevDescription");
			}
		fevString = getFormCode();
		 font = getAtomicFieldAncillaryData().getDataComponent().getComponentFont();
	
		 return new FevTextBlock(fevString,font);
	    }
    
    public boolean isEntered() 
	{
    	// The field counts as entered even when its data string is empty, because getFormCode
    	// fills that gap with the unassigned marker.
    	return true;
	}
    
    public FevField copyFieldData(FevForm parent) 
	{FevSequenceCode copyFevSequenceCode;
	 copyFevSequenceCode = new FevSequenceCode(parent);
	 // Only the data string goes to the new field. The period and transaction type come from
	 // whatever form the copy is attached to.
	 copyFevSequenceCode.setDataString(dataString);
	 return copyFevSequenceCode;
	}

    public void doAfterInputProcessing() 
	{
		
	}

    public FevPatternPartExpressionResult getExpressionResult(FevExecutionContext executionContext)
	    {FevPatternPartExpressionResultType patternPartExpressionResultType;
		 patternPartExpressionResultType = getExpressionResultType(executionContext.getDBState());
		 // The expression result carries the full assembled form code, not just the four-character
		 // sequence.
		 return new FevPatternPartExpressionResult(patternPartExpressionResultType,getFormCode());
	    }
    
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException 
	{out.writeFevString(dataString);
	}

    public void readSpecializedData(FevInputStream in) throws FevStreamException 
	{FevString fevString = in.readFevString();
	 setDataString(fevString);
	}
    
    public boolean canFieldAcceptImportData()
	{return false;
	}
	
    public boolean canFieldBeEnteredWithGivenInput(FevString input,FevDBState dbState)
	{Log.fatal("Cannot import data into FevSequenceCode (%s) ",input);
	 return false;
	}
}
