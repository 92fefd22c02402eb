/*
 * Models a transaction type code as an atomic field that can belong only to a master form and is
 * never offered for data entry. The code string is set from outside, carried over by
 * copyFieldData, and persisted by writeSpecializedData and readSpecializedData. Expressions see it
 * as a text block whose result type is sized from the two-character default code. The field's
 * ancillary data supplies the font for every text block built here, so it must exist before
 * rendering or evaluation. Panel construction, edit specs, stateful text, import checks and test
 * data generation log fatal errors instead of doing work.
 */
package com.lanrevel.fev.fevatomic.text;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevTransactionTypeAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevTransactionType extends FevAtomicField
{
    /**
     * Both the returned type constant and the shared FevType below come from this static value, so
     * every instance reports the same type.
     */
    private static int typeConstant = 38;
   
    private static FevType type = new FevType(typeConstant);
    
    /**
     * Stamped onto each new instance by the constructor through setVersion.
     */
    private static byte CURRENT_VERSION = 0;
    
    /**
     * Serves as sample content for getExpressionResultType, and its length is what
     * getTransactionTypeCodeLength reports.
     */
    public static final FevString DEFAULT_TRANSACTION_TYPE = new FevString("XX");
    
    public static final int TRANSACTION_TYPE_LENGTH = 2;
   
    /**
     * Computed from the default code rather than read from TRANSACTION_TYPE_LENGTH, so "XX" yields
     * 2.
     */
    public static int getTransactionTypeCodeLength()
    {
        return DEFAULT_TRANSACTION_TYPE.length();
    }
    
    /**
     * Stays null until the setter, a stream read or a copy supplies it; no default is applied.
     */
    private FevString transactionTypeString;
    
    public FevTransactionType(FevForm parent)
    {
        super(parent);
        // A null parent is accepted so the field can be built before it is attached; any other
        // non-master parent is logged as fatal.
        if(parent != null && !(parent instanceof FevMasterForm))
        {
            Log.fatal("Expecting FevMasterForm. Found: %s", parent.getClassName());
        }
        setVersion(CURRENT_VERSION);
    }
    
    @Override
    public void setParentForm(FevForm parentForm)
    {
        // Repeats the constructor's check so reparenting cannot attach the field to a form that is
        // not a master form.
        if(parentForm != null && !(parentForm instanceof FevMasterForm))
        {
            Log.fatal("Expecting FevMasterForm. Found: %s", parentForm.getClassName());
        }
        super.setParentForm(parentForm);
    }

    @Override
    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
    {
        Log.fatal("Method constructAtomicFieldPanel not applicable to FevTransactionType");
    }
    
    public FevTransactionTypeAncillaryData getTransactionTypeAncillaryData()
    {
        FevFieldAncillaryData ancillaryData = getFieldAncillaryData();
        if(!(ancillaryData instanceof FevTransactionTypeAncillaryData))
        {
            Log.fatal("Expecting FevTransactionTypeAncillaryData found %s", ancillaryData.getClass());
        }
        return (FevTransactionTypeAncillaryData) ancillaryData;
    }

    @Override
    public FevEditSpec getEditSpec()
    {
        Log.fatal("not implemented yet");
        return null;
    }

    public void setTransactionTypeString(FevString transactionTypeString)
    {
        // Stores the given reference as is; the getter and toFevStringValue return this same
        // object.
        this.transactionTypeString = transactionTypeString;
    }
    public FevString getTransactionTypeString()
    {
        return transactionTypeString;
    }
    
    @Override
    public boolean isDataEntryAllowed()
    {
        // With this false and the next method true, the field never takes part in data entry.
        return false;
    }
   
    @Override
    public boolean isIntrinsicallyHiddenFromDataEntry()
    {
        return true;
    }

    public FevString toFevStringValue()
    {
        return transactionTypeString;
    }
    @Override
    public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState)
    {
        // Any non-null format spec is rejected; a null spec falls through to the fixed layout
        // model.
        if(textBlockTermReportFormatSpec != null)
        {
            Log.fatal("FevDescription cannot have a format spec. Class:%s",
                        textBlockTermReportFormatSpec.getClassName());
        }
        return getTextBlockModel();
    }
    public FevTextBlock getTextBlockModel()
    {
        // Uses a fixed two-character pattern rather than the stored code, so the layout width
        // never depends on the current value.
        FevString dataPattern = new FevString("AA");
        return new FevTextBlock(dataPattern, getAtomicFieldAncillaryData()
                                                    .getDataComponent().getComponentFont());
    }
    @Override
    public FevStatefulText getStatefulText()
    {
        Log.fatal("getStatefulText() not implemented in FevTransactionType");
        return null;
    }
    
    @Override
    public void setValueFromStatefulText(FevStatefulText statefulText)
    {
        Log.fatal("setValueFromStatefulText() not implemented in FevTransactionType");
    }
    
    // don't set any value for sample record
    @Override
    public void setSampleValue()
    {
        
    }

    @Override
    public void createDefaultFieldAncillaryData(FevString label)
    {
        FevDBState dbState = getDBState();
        // Creates the ancillary data with this field as owner, fills its defaults from the label
        // and the field's database state, then installs it.
        FevTransactionTypeAncillaryData ancillaryData = new FevTransactionTypeAncillaryData(this);
        ancillaryData.setDefaultValues(label, dbState);
        setFieldAncillaryData(ancillaryData);
    }

    @Override
    protected FevField copyFieldData(FevForm parent)
    {
        FevTransactionType copyTransactionType = new FevTransactionType(parent);
        // The copy shares the same FevString reference; copyFieldAncillaryData copies the
        // ancillary data in a separate step.
        copyTransactionType.transactionTypeString = transactionTypeString;

        return copyTransactionType; 
    }
    
    @Override
    protected void copyFieldAncillaryData(FevField receiverField)
    {
        // Both casts assume the receiver is a FevTransactionType and that this field's ancillary
        // data has the transaction type class; the copied data is bound to the receiver.
        FevTransactionType transactionType = (FevTransactionType)receiverField;
        FevTransactionTypeAncillaryData transactionTypeAncillaryData = (FevTransactionTypeAncillaryData)getFieldAncillaryData();
        transactionType.setFieldAncillaryData(transactionTypeAncillaryData.copy(transactionType));
    }
    
    @Override
    public int getTypeConstant()
    {
        return typeConstant;
    }

    @Override
    public FevType getType()
    {
        return type;
    }

    @Override
    public FevExpressionResult getExpressionResult(FevExecutionContext executionContext)
    {
        // Wraps the stored code in a text block that uses the ancillary data font; the result type
        // comes from getExpressionResultType.
        return new FevTextBlockExpressionResult(getExpressionResultType(executionContext.getDBState()), 
                          new FevTextBlock(transactionTypeString,
                                 getAtomicFieldAncillaryData().getDataComponent().getComponentFont()));        
    }
    
    @Override
    public FevTextBlockExpressionResultType getExpressionResultType(FevDBState dbState)
    {
        // Builds the type from the default code, not the stored one, so the result type is the
        // same whatever value is held.
        return new FevTextBlockExpressionResultType(new FevTextBlock(DEFAULT_TRANSACTION_TYPE,
                                                               getAtomicFieldAncillaryData().getDataComponent().getComponentFont()));
    }

    @Override
    public void writeSpecializedData(FevOutputStream out)
    throws FevStreamException
    {
        // Only the code string is written here, and readSpecializedData must read it back in the
        // same position.
        out.writeFevString(transactionTypeString);
    }

    @Override
    public void readSpecializedData(FevInputStream in)
    throws FevStreamException
    {
        transactionTypeString = in.readFevString();
    }

    @Override
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in)
    throws FevStreamException
    {
        // Hands stream construction to the ancillary class, passing this field as the owner.
        return FevTransactionTypeAncillaryData.constructFevTransactionTypeAncillaryDataFromInputStream(this,in);
    }

    @Override
    public void generateTestData()
    {
        Log.fatal("Method generateTestData not implemented yet in class: com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField");
    }
    
    @Override
    public boolean canFieldAcceptImportData()
    {
        // Reports that the field takes no import data; the check method below logs a fatal error
        // if it is asked anyway.
        return false;
    }
    
    @Override
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState)
    {
        Log.fatal("Cannot import data into FevTransactionType (%s) ", input);
        return false;
    }

    @Override
    public FevJSONObjectValue getSpecializedJSONObject()
    {
        // This field adds no specialized JSON content and returns null.
        return null;
    }
}
