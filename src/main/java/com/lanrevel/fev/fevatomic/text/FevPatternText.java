/*
 * Represents a form field whose value is pattern text: a string laid out by an input
 * specification, held in the field's ancillary data, as an ordered list of sub-components, some of
 * them sequential (numbered by the program rather than typed). The value lives in one string that
 * holds a marker when nothing is entered; the setter maps null or empty input to the marker and
 * the getter maps the marker back to empty text, so most readers work with the cleaned text.
 * Expression results, display text blocks and the sequential number are all derived by passing
 * that string through the input specification together with the field's database state. The
 * ancillary data must be in place, through createDefaultFieldAncillaryData, copying or stream
 * construction, before most methods run, because they read the specification from it.
 */
package com.lanrevel.fev.fevatomic.text;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextInputSpecification;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevPatternTextAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Field type for pattern text; most behaviour comes from the input specification in the ancillary
 * data, and the stored string is the raw data before formatting.
 */
@SuppressWarnings("unused")
public class FevPatternText extends FevAtomicField 
{
    /**
     * Shared by every instance; wrapped in the static FevType and returned by getTypeConstant.
     */
    private static int typeConstant = 58;
    /**
     * Stamped on each new instance by the single-argument constructor through setVersion.
     */
    private static byte CURRENT_VERSION = 1;

    private static FevType type = new FevType(typeConstant);

    /**
     * Format codes accepted by toString(int); any other code falls through to toFevString.
     */
    public static final int FORMAT_TRIMMED = 0;
    public static final int FORMAT_NUMBER_TRIMMED = 1;

    // Marker for a value that has not been entered.
    private static FevString NOT_ENTERED_STRING = new FevString("\f");

    /**
     * Raw value; it is assigned only here and in setPatternTextString, which replaces null or
     * empty input with the marker, so it is never null or empty.
     */
    private FevString patternTextString = NOT_ENTERED_STRING;

    /**
     * Message layout registered under the ID returned by getMessageLayoutID; the ~field label~
     * proxy in the completeness message is replaced in setInvalidMessage.
     */
    private static final String MESSAGE_SCRIPT = "^layout:PatternTextFieldMessages^" + 
                                                    "^view:messages^" +
                                                    "^message:PatternTextLabelBase:PatternText^"+ 
                                                   "^message:mustBeCompletelyFilledIn:We are sorry but the pattern text field ~field label~ is not complete.^" + 
                                                   "^/view^" +
                                                "^/layout^";

    /**
     * Key shared by getSpecializedJSONObject and setValueFromJSONVFieldData, so the two must agree
     * for JSON round trips.
     */
    private static final String JSON_DATA_NAME = "text";
    
    /**
     * Every pattern text field reports itself as a data entry field, even when all its parts are
     * sequential; isDataEntryAllowed is where that case is refused.
     */
    @Override
    public boolean isDataEntryField()
    {
        return true; 
    }

    /**
     * Read from the PatternTextFieldMessages layout defined by MESSAGE_SCRIPT.
     */
    @Override
    public FevString getLabelBase()
    {
        return FevLayoutScriptManager.getMessageText("PatternTextFieldMessages", "PatternTextLabelBase"); 
    }
    
    @Override
    public void setNewField(boolean isNewField)
    {
        super.setNewField(isNewField);
    }

    /**
     * Builds mutable ancillary data with defaults for the given label and the current database
     * state, and attaches it to the field, which makes the specification-based accessors usable.
     */
    @Override
    public void createDefaultFieldAncillaryData(FevString label)
    {
        FevDBState dbState = getDBState();
        FevPatternTextAncillaryData ancillaryData = new FevPatternTextAncillaryData(this);
        ancillaryData.setImmutable(false);
        
        ancillaryData.setDefaultValues(label, dbState);
        setFieldAncillaryData(ancillaryData);        
    }
    
    @Override
    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) 
    {
        FevPatternTextAtomicFieldPanel fieldPanel = new FevPatternTextAtomicFieldPanel(parentClerkedPanel, this);
    }
    
    /**
     * The receiver must be a FevPatternText, or the cast fails; it gets its own copy of the
     * ancillary data, made for the receiver.
     */
    @Override
    protected void copyFieldAncillaryData(FevField receiverField)
    {
        FevPatternText patternTextReceiverField = (FevPatternText) receiverField; 
        FevPatternTextAncillaryData patternTextAncillaryData = (FevPatternTextAncillaryData) getFieldAncillaryData();
        patternTextReceiverField.setFieldAncillaryData(patternTextAncillaryData.copy(patternTextReceiverField));
    }
    
    /**
     * Reconstructs ancillary data of the pattern text kind from the stream, bound to this field.
     */
    @Override
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException
    {
        return FevPatternTextAncillaryData.constructFevPatternTextAncillaryDataFromInputStream(this, in);
    } 
    
    /**
     * A null or empty string leaves the field in the not-entered state, because it goes through
     * setPatternTextString.
     */
    public FevPatternText(FevForm parent, FevString patternTextString)
    {
        this(parent);
        
        setPatternTextString(patternTextString);
    }

    public int getTypeConstant()
    {
        return typeConstant;
    }

    public FevType getType()
    {
        return type;
    }
    
    public FevPatternText(FevForm parent)
    {
        super(parent);
        
        setVersion(CURRENT_VERSION);
    }
    
    /**
     * Every accessor for the specification, edit spec and data component goes through this type
     * check, which logs fatally when the attached ancillary data is of another kind.
     */
    public FevPatternTextAncillaryData getPatternTextAncillaryData() 
    {
        FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData(); 
        
        if (!(fieldAncillaryData instanceof FevPatternTextAncillaryData))Log.fatal("Expecting FevPatternTextAncillaryData found %s", fieldAncillaryData.getClass());

        return (FevPatternTextAncillaryData) fieldAncillaryData;        
    }
    
    /**
     * Source of the masks, sub-component lengths and formatting rules used throughout the class.
     */
    public FevPatternTextInputSpecification getPatternTextInputSpecification()
    {
        return getPatternTextAncillaryData().getPatternTextInputSpecification();
    }
    
    /**
     * Edit spec for the whole pattern under the field's own database state.
     */
    public FevEditSpec getEditSpec()
    {
        FevDBState dbState = getDBState(); 
        return getPatternTextInputSpecification().getEditSpec(dbState); 
    }
    
    // An index of -1 returns the edit spec of the whole pattern.
    public FevPatternTextEditSpec getEditSpec(int subComponentIndex, FevDBState dbState)
    {
        // Index -1 returns the specification's own edit spec; any other index builds a new spec
        // from that one sub-component's mask, as a one-element mask list, so only that part is
        // edited. Both paths switch on reference mode before returning.
        FevPatternTextAncillaryData patternTextAncillaryData = getPatternTextAncillaryData();
        
        FevPatternTextInputSpecification patternTextInputSpecification = patternTextAncillaryData.getPatternTextInputSpecification();

        if (subComponentIndex == -1)
        {
            FevPatternTextEditSpec patternTextEditSpec = patternTextInputSpecification.getEditSpec(dbState);
            patternTextEditSpec.setReferenceMode(true); 
            return patternTextEditSpec;
        }
        
        FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification = patternTextInputSpecification.getSubComponentSpec(subComponentIndex);
        FevString mask = patternTextDataSubComponentSpecification.getSubComponentMask();
        ArrayList<FevString> masks = new ArrayList<FevString>();  
        masks.add(mask);         
        FevPatternTextEditSpec patternTextEditSpec = new FevPatternTextEditSpec(masks); 
        patternTextEditSpec.setReferenceMode(true); 
        
        return patternTextEditSpec;
    }
    
    /**
     * Callers see empty text for an unentered field; for example, after clearData this returns a
     * string of length zero, not the marker.
     */
    public FevString getPatternTextString()
    {
        return (patternTextString.equals(NOT_ENTERED_STRING) ? FevString.EMPTY : patternTextString);
    }

    /**
     * When the pattern is a single sequential component there is nothing for a user to type, so
     * entry is refused before the superclass rules are consulted.
     */
    public boolean isDataEntryAllowed() 
    {
        if (getPatternTextInputSpecification().isOnlyOneSequentialComponent())
        {
            return false; 
        }
        
        return super.isDataEntryAllowed();
    }
    
    /**
     * Focus needs both the superclass's consent and at least one non-sequential sub-component that
     * a user can fill in.
     */
    public boolean isFocusable()
    {
        boolean isFocusable = super.isFocusable();
        
        if (!isFocusable)
        {
            return false; 
        }
        
        return (getPatternTextInputSpecification().getNumberNonSequentialSubComponents() > 0); 
    }
    
    /**
     * Accepts only pattern-part results whose internal mask strings match this field's masks in
     * count and in order; for example, field masks [m1, m2] against result masks [m1] fail on
     * size, and [m2, m1] fail at index 0.
     */
    public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType, FevExecutionContext executionContext) 
    {
        if (!expressionResultType.isPatternPartType())
        {
            return false; 
        }
        
        FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType) expressionResultType; 
        FevEditSpec resultEditSpec = patternPartExpressionResultType.getEditSpec(executionContext.getDBState());
        ArrayList<FevString> internalMaskStrings = getEditSpec().getInternalMaskStrings();  
        ArrayList<FevString> resultInternalMaskString = resultEditSpec.getInternalMaskStrings(); 
        
        if (internalMaskStrings.size() != resultInternalMaskString.size())
        {
            return false; 
        }
        
        for (int i = 0; i < internalMaskStrings.size(); i++)
        {
            if (!resultInternalMaskString.get(i).equals(internalMaskStrings.get(i)))
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The result carries formatted text, which the specification turns back into raw data before
     * storing it; a shown panel is refreshed so the display matches the new value.
     */
    public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult expressionResult) 
    {
        if (!(expressionResult instanceof FevPatternPartExpressionResult))Log.fatal("Expecting FevPatternPartExpressionResult. Found: %s", expressionResult.getClassName());

        FevPatternPartExpressionResult patternPartExpressionResult = (FevPatternPartExpressionResult) expressionResult; 
        FevString formattedPatternText = patternPartExpressionResult.getPatternText();
        
        FevPatternTextInputSpecification patternTextInputSpecification = getPatternTextInputSpecification();
        FevString data =  patternTextInputSpecification.getData(formattedPatternText, executionContext.getDBState());
        
        setPatternTextString(data);
        
        FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel(); 
        
        if (atomicFieldPanel != null)
        {
            FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent(); 
            FevAtomicFieldPanelDataComponentPatternText atomicFieldPanelDataComponentPatternText = (FevAtomicFieldPanelDataComponentPatternText) atomicFieldPanelDataComponent; 
            atomicFieldPanelDataComponentPatternText.refreshValue(); 
        }     
    }
    
    /**
     * Storing empty text puts the marker back, so the field reads as not entered unless its spec
     * has no entry parts; the edit state returns to the default and any shown panel is refreshed.
     */
    public void clearValueForDataEntry(FevExecutionContext executionContext) 
    {
        setPatternTextString(FevString.EMPTY);
        setFieldEditState(getDefaultFieldEditState());

        FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel(); 
        
        if (atomicFieldPanel != null)
        {
            FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent(); 
            FevAtomicFieldPanelDataComponentPatternText atomicFieldPanelDataComponentPatternText = (FevAtomicFieldPanelDataComponentPatternText) atomicFieldPanelDataComponent; 
            atomicFieldPanelDataComponentPatternText.refreshValue(); 
        }     
    }
    
    /**
     * Compares cleaned text, so two unentered fields are equal, and so are an unentered field and
     * one holding the same empty result.
     */
    public boolean dataEquals(FevField comparee)
    {
        if (!(comparee instanceof FevPatternText))
        {
            return false;
        }

        FevPatternText compareeDescription = (FevPatternText) comparee;

        if (!getPatternTextString().equals(compareeDescription.getPatternTextString()))
        {
            return false;
        }

        return true;
    }

    /**
     * Pairs the cleaned text with the current edit state; an unentered field gives empty text.
     */
    public FevStatefulText getStatefulText()
    {
        return new FevStatefulText(getPatternTextString(), getFieldEditState());       
    }
    
    /**
     * The edit state is copied first in both branches; an unset value clears to the marker, and an
     * empty text also ends as the marker through the setter.
     */
    public void setValueFromStatefulText(FevStatefulText statefulText)
    {
        setFieldEditState(statefulText.getEditState()); 

        if (statefulText.isUnset())
        {
            clearData();             
        }
        else
        {
            setPatternTextString(statefulText.getText());
        }
    }
        
    /**
     * An unentered field counts as complete; otherwise the specification checks the cleaned text
     * against the pattern.
     */
    public boolean isComplete()
    {
        FevDBState dbState = getDBState();
        return (!isEntered() || getPatternTextInputSpecification().isComplete(getPatternTextString(), dbState));        
    }
    
    /**
     * Walks sub-components in order, advancing an offset by each one's data length and keeping
     * only the slices of sequential parts, after defaults for an existing form are filled in.
     * Example: lengths 3 (plain) and 4 (sequential) on "ABC0012" skip 0..3 and return "0012"; data
     * shorter than a sequential slice's end is logged fatally.
     */
    public FevString getSequentialData()
    {
        FevDBState dbState = getDBState(); 
        
        if (getPatternTextString().length() == 0)
        {
            return FevString.EMPTY; 
        }
        
        ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs = getPatternTextAncillaryData().getPatternTextInputSpecification().getSubComponentSpecs();
        int dataStart = 0;
        FevString sequentialData = FevString.EMPTY;   
        FevString currentPatternTextString = getPatternTextAncillaryData().fillInExistingFormDefaults(getPatternTextString(), dbState);   
        
        for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification : subComponentSpecs)  
        {
            int dataLength = patternTextDataSubComponentSpecification.getDataLength(dbState); 
            
            if (patternTextDataSubComponentSpecification.isSequential())
            {
                if (currentPatternTextString.length() >= dataStart + dataLength)
                {
                    sequentialData = sequentialData.concat(currentPatternTextString.substring(dataStart, dataStart + dataLength));
                }
                else
                {
                    if (currentPatternTextString == null)
                    {
                        Log.fatal("Pattern text data is null. Expecting at least %d characters.", dataStart + dataLength); 
                    }
                    else
                    {
                        Log.fatal("Pattern text data is too short: %d Expecting at least %d.", currentPatternTextString.length(), dataStart + dataLength); 
                    }
                }
            }
            
            dataStart = dataStart + dataLength;
        }

        return sequentialData; 
    }
        
    /**
     * Takes the cleaned text minus as many trailing characters as the sequential data holds; with
     * "ABC0012" and sequential data "0012" the prefix is "ABC".
     */
    public FevString getSequencePrefix()
    {
        FevString sequenceData = getSequentialData(); 
        FevString patternTextString = getPatternTextString(); 
        return getPatternTextString().substring(0, patternTextString.length() - sequenceData.length());
    }
    
    /**
     * Numeric value of the sequential digits, parsed by FevString.decodeToInt.
     */
    public int getSequentialValue()
    {
        return getSequentialData().decodeToInt();
    }
    
    /**
     * Appends the next sequence number, one above the given maximum, zero-padded to the total
     * length of all sequential parts. With 4 digits the ceiling is 9999, so a maximum of 9999
     * throws; a maximum of 41 gives 42. With no sequential parts the ceiling is 0 and any
     * non-negative maximum throws.
     */
    public void updateSequentialValue(int maximumFiledValue) throws FevStreamException
    {
        FevDBState dbState = getDBState();
        
        int updatedValue = maximumFiledValue + 1; 
        ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs = getPatternTextAncillaryData().getPatternTextInputSpecification().getSubComponentSpecs();
        int dataLengthOfSequentialSubComponents = 0; 
        
        for (FevPatternTextDataSubComponentSpecification patternTextDataSubComponentSpecification : subComponentSpecs)
        {
            if (patternTextDataSubComponentSpecification.isSequential())
            {
                dataLengthOfSequentialSubComponents = dataLengthOfSequentialSubComponents + patternTextDataSubComponentSpecification.getDataLength(dbState);  
            }
        }
        
        long maximumSequentialValue = 1;
        
        // Builds 10 to the power of the digit count in a long, then subtracts one for the largest
        // value the digits can hold.
        for (int i = 0; i < dataLengthOfSequentialSubComponents; i++)
        {
            maximumSequentialValue = maximumSequentialValue * 10; 
        }
        
        maximumSequentialValue --;
        
        if (updatedValue > maximumSequentialValue)
        {
            String msg = String.format("Last pattern text already exists - no more room in sequence range");
            throw new FevStreamException(msg);
        }
        
        // Adding the power of ten and dropping its leading digit zero-pads the value.
        FevString updatedSequentialText = new FevString(maximumSequentialValue + 1 + updatedValue);
        updatedSequentialText = updatedSequentialText.substring(1);  
        
        // The padded digits follow whatever cleaned text is already held; for an unentered field
        // that is empty, so the result is the digits alone.
        setPatternTextString(getPatternTextString().concat(updatedSequentialText)); 
    }
        
    /**
     * The specification gives the sub-component's character span as a point whose x is the start
     * and y the end of the slice taken from the cleaned text.
     */
    public FevString getSubComponentValue(int subComponentIndex)
    {
        FevDBState dbState = getDBState();
        FevPatternTextInputSpecification patternTextInputSpecification = getPatternTextInputSpecification(); 
        FevPatternTextDataSubComponentSpecification patternTextSubComponentSpec = patternTextInputSpecification.getSubComponentSpec(subComponentIndex);        
        FevPoint limits = patternTextInputSpecification.getPositionOfSubComponentInCharacters(patternTextSubComponentSpec, dbState); 
        return getPatternTextString().substring(limits.getX(), limits.getY()); 
    }
    
    /**
     * Formats the cleaned text through the specification and types it with the field's path in its
     * master form.
     */
    public FevPatternPartExpressionResult getExpressionResult(FevExecutionContext executionContext)
    {
        FevDBState dbState = getDBState();
        FevString formattedPatternTextString = getPatternTextAncillaryData().getPatternTextInputSpecification().getFormattedText(getPatternTextString(), dbState);
        return new FevPatternPartExpressionResult(getExpressionResultType(dbState), formattedPatternTextString); 
    }
    
    /**
     * Builds a one-component master-form path for this field, from its master form and its index
     * in the form; the selection state 4 and the -1 are passed through unchanged.
     */
    public FevPatternPartExpressionResultType getExpressionResultType(FevDBState dbState)
    {
        FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath(); 
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(getMasterForm(), getIndexInForm(), true); 
        masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);  
        return new FevPatternPartExpressionResultType(masterFormFieldPath, -1); 
    }
    
    /**
     * A model block shows the pattern's display mask instead of any data, in the data component's
     * font; a format spec is not supported and is logged fatally.
     */
    public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState)
    {
        if (textBlockTermReportFormatSpec != null)
        {
            Log.fatal("FevPatternText cannot have a format spec. Class:%s", textBlockTermReportFormatSpec.getClassName()); 
        }
        
        FevPatternTextAncillaryData patternTextAncillaryData = getPatternTextAncillaryData();
        FevPatternTextDataComponentData patternTextDataComponentData = patternTextAncillaryData.getDataComponentData();
        FevPatternTextInputSpecification patternTextInputSpecification = patternTextDataComponentData.getPatternTextInputSpecification();
        FevString patternTextPattern = patternTextInputSpecification.getMaskTextForDisplay(); 

        return new FevTextBlock(patternTextPattern, patternTextAncillaryData.getDataComponent().getComponentFont()); 
    }
    
    /**
     * An unentered field yields an empty block; otherwise the formatted text is shown in the data
     * component's font.
     */
    public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)
    {
        FevDBState dbState = getDBState();
        
        if (textBlockTermReportFormatSpec != null)
        {
            Log.fatal("Text block term format spec cannot be used with FevPatternText");
        }

        if (!isEntered())
        {
            return new FevTextBlock(FevString.EMPTY, getPatternTextAncillaryData().getDataComponent().getComponentFont()); 
        }
        
        FevString formattedPatternTextString = getPatternTextAncillaryData().getPatternTextInputSpecification().getFormattedText(getPatternTextString(), dbState);
        
         return new FevTextBlock(formattedPatternTextString, getPatternTextAncillaryData().getDataComponent().getComponentFont()); 
    }
    
    public void onPost()
    {
    }
    
    /**
     * Translates a label that contains back ticks, substitutes it for ~field label~ in the
     * not-complete message, formats the result with the label again, and stores it as this field's
     * editing messages.
     */
    public void setInvalidMessage()
    {
        HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();

        FevString label = getLabel();
        
        if (label.indexOf(FevChar.BACK_TICK) >= 0)
        {
            // Label contains back ticks - translate it.
            label = FevFormAndFieldCharacteristics.translateLabel(label);
        }

        proxyMap.put(new FevString("~field label~"), label);
        FevString notCompleteMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "mustBeCompletelyFilledIn", proxyMap);

        FevString editingMessageText = FevString.format(notCompleteMessageText, getLabel());
        FevEditingMessages editingMessages = new FevEditingMessages(editingMessageText);
        putEditingMessagesIntoInstanceProperties(editingMessages);
    }

    /**
     * The only writer of the raw value after construction; null or empty input becomes the marker,
     * which keeps the rest of the class free of null checks on it.
     */
    public void setPatternTextString(FevString newString)
    {
        patternTextString = newString;

        if ((patternTextString == null) || (patternTextString.length() == 0))
        {
            patternTextString = NOT_ENTERED_STRING;
        }
    }
    
    public void releaseLock()
    {
          
    }
    
    public void checkValidity()
    {
        super.checkValidity();
    }

    /**
     * Old messages are cleared first; the not-complete message is set only when the cleaned text
     * is shorter than the specification's data length (for example 5 characters against 7), and
     * the invalidity procedure runs in either case.
     */
    public void transitioningFromValidToInvalid(FevField previousValue)
    {
        FevDBState dbState = getDBState();
        clearEditingMessages();
        
        if (getPatternTextString().length() < getPatternTextInputSpecification().getDataLength(dbState))
        {
           setInvalidMessage();
        }
        
        executeOnInValidityProcedure();
    }

    /**
     * Stores the marker directly, returning the field to the not-entered state.
     */
    public void clearData()
    {
        setPatternTextString(NOT_ENTERED_STRING);
    }

    public void setInvalid()
    {
    }
    
    /**
     * Reads the raw value, not the cleaned one; a pattern whose edit spec has no parts with data
     * entry counts as entered even while it holds the marker.
     */
    public boolean isEntered()
    {
        boolean hasPartsWithDataEntry = getPatternTextInputSpecification().hasPartsWithDataEntry((FevPatternTextEditSpec)getEditSpec()); 
        return !patternTextString.equals(NOT_ENTERED_STRING) || !hasPartsWithDataEntry;
    }
    
    /**
     * An entered field has data only if at least one character is not whitespace, so text made
     * only of spaces reports false.
     */
    public boolean hasData()
    {
        if (!isEntered())
        {
            return false; 
        }
        
        Iterator<FevChar> iterator = patternTextString.iterator();
        
        while (iterator.hasNext())
        {
            FevChar c = iterator.next();

            if (c.isWhiteSpace() == false)
            {
                return true;
            }
        }

        return false;
    }    

    /**
     * Column -1 means the end of the current text, and justification 0 treats the column as the
     * right edge, moving it left by the width. The text is padded with spaces to column plus
     * width, then the width characters at the column are replaced by the justified text. Example:
     * column 6, width 4, justification 0 writes positions 2 to 5.
     */
    public void append(FevString text, int column, int width, int justification)
    {
        if (column == -1)
        {
            column = getPatternTextString().length();
        }

        if (justification == 0)
        {
            column -= width;
        }

        setPatternTextString(getPatternTextString().postPadToLength(column+width, FevChar.SPACE));

        FevString newDataString = getPatternTextString().substring(0, column).concat(text.justify(width, justification), getPatternTextString().substring(width+column));
        setPatternTextString(newDataString);
    }
    
    /**
     * Copies only the raw value, marker included, into a new field under the given parent;
     * ancillary data is not part of this copy.
     */
    public FevField copyFieldData(FevForm parent)
    {
        FevPatternText copyString = new FevPatternText(parent);
        copyString.setPatternTextString(patternTextString);

        return copyString;
    }

    /**
     * Widget size follows the patternTextFieldWidgetLabel message from the MasterFormMessages
     * layout, not the field's data.
     */
    public FevDimension getFieldWidgetTextSizeInCharacters()
    {
        FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "patternTextFieldWidgetLabel");
        return createFieldWidgetText.getSizeInCharacters();
    }

    /**
     * Draws the widget's description centred in its bounding rectangle with the widget's font.
     */
    public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget)
    {
        FevString description = fieldWidget.getDescription();
        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
        g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
    }

    public void generateTestData()
    {
       // Do not generate test data
    }

    /**
     * Orders by the cleaned text, so unentered fields sort as empty text.
     */
    public int compareToOperation(FevPatternText fevStringField)
    {
        return this.getPatternTextString().compareTo(fevStringField.getPatternTextString());
    }

    public String toString()
    {
        return this.getPatternTextString().toString();
    }

    /**
     * FORMAT_TRIMMED trims the ends; FORMAT_NUMBER_TRIMMED drops every space and any zeros that
     * lead the text or follow a dot. Example: "007.050" gives "7.50", because the dot turns
     * zero-skipping back on until the 5 arrives.
     */
    public FevString toString(int format)
    {
        FevString s = null;

        switch (format)
        {
            case FORMAT_TRIMMED:
                s = getPatternTextString().trim();
                break;
        
            case FORMAT_NUMBER_TRIMMED:
                {
                    Iterator<FevChar> iterator = getPatternTextString().iterator();

                    FevStringBuilder sb = new FevStringBuilder();
                    boolean start = true;

                    while (iterator.hasNext())
                    {
                        FevChar c = iterator.next(); 

                        if (((c.equals(FevChar.getAsciiDigit(0)) == false) || (start == false)) && (c.equals(FevChar.SPACE) == false))
                        {
                            sb.append(c);
                            start = false;
                        }

                        // Once a kept character has switched skipping off, only a dot turns it
                        // back on; while skipping is on this check does not run.
                        if (start == false)
                        {
                            start = c.equals(new FevChar('.'));
                        }
                    }

                    s = sb.toFevString();
                }
                break;

            default:
                s = this.toFevString();
                break;
        }

        return s;
    }

    /**
     * The numeric and boolean conversions all log fatally; the values after each call are
     * placeholders for the return type.
     */
    public boolean toBooleanValue()
    {
        Log.fatal("Cannot call toBooleanValue on FevString"); 
        return false;
    }

    public double toDoubleValue()
    {
        Log.fatal("Cannot call toDoubleValue on FevDescription"); 
        return 0.0;
    }

    public long toLongValue()
    {
        Log.fatal("Cannot call toLongValue on FevDataString"); 
        return -1L;
    }

    /**
     * Goes through toLongValue, so it logs fatally the same way.
     */
    public int toIntValue()
    {
        return (int) toLongValue();
    }

    /**
     * Only a null format is supported and returns the cleaned text; any other format is logged
     * fatally and null is returned.
     */
    public FevString toStringValue(FevString format)
    {
        if (format == null)
        {
            return toStringValue();
        }
        else
        {
            Log.fatal("Unknown format %s for FevDescription.", format); 
        }
        
        return null;
    }

    public FevString toStringValue()
    {
        return getPatternTextString();
    }

    /**
     * Sets a fixed literal as the value.
     */
    public void setSampleValue()
    {
        setPatternTextString(new FevString("sample"));
    }

    /**
     * Writes the raw value, so an unentered field stores the marker and reads back as unentered.
     */
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException
    {
        out.writeFevString(patternTextString);
    }

    /**
     * Input passes through the setter, so an empty string read from the stream also becomes the
     * marker.
     */
    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        FevString patternTextInput = in.readFevString();
        setPatternTextString(patternTextInput);
    }
    
    /**
     * Applies to fields outside a master form only: in a data entry form that is not new, an
     * entered or newly added field gets its specification's defaults for existing forms filled
     * into its text.
     */
    public void doAfterInputProcessing()
    {
        if (!isInMasterForm())  
        {
            FevDBState dbState = getDBState(); 
                        
            if ((getContainingDataEntryTopFormForm().isNewForm() == false) && (isEntered() || isNewField()))
            {
                FevString patternText = getPatternTextString();             
                FevString updatedPatternText = getPatternTextAncillaryData().fillInExistingFormDefaults(patternText, dbState);
                setPatternTextString (updatedPatternText); 
            }
        }
    }

    /**
     * Returns a new FevString wrapping the script on each call.
     */
    static public FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    static public String getMessageLayoutID()
    {
        return "PatternTextFieldMessages";
    }
    
    /**
     * Import needs at least one sub-component a user could fill in, since sequential parts are
     * produced by the program.
     */
    public boolean canFieldAcceptImportData()
    {
        return (getPatternTextAncillaryData().getNumberNonSequentialSubComponents() > 0); 
    }
    
    /**
     * Input may be no longer than the pattern's data width, and each character must be a letter or
     * digit that suits its mask position: number masks reject letters and 'A' masks reject digits.
     * Example: with masks [number, A], "7B" passes and "B7" fails at position 0.
     */
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState)
    {
        FevPatternTextEditSpec patternTextEditSpec = getPatternTextAncillaryData().getPatternTextInputSpecification().getEditSpec(dbState); 
        
        int patternTextDataLength = patternTextEditSpec.getDataSizeInCharacters().getWidth(); 
        
        if (input.length() > patternTextDataLength)
        {
            return false;
        }
        
        for (int i = 0; i < input.length(); i++)
        {
            FevChar inputChar = input.charAt(i); 
            FevChar maskChar = patternTextEditSpec.getMaskCharAtDataPosition(i);
            
            if (!inputChar.isDigit() && !inputChar.isLetter())
            {
                return false; 
            }
            
            if (maskChar.equals(FevChar.MASK_NUMBER) && inputChar.isLetter())
            {
                return false; 
            }
            
            if (maskChar.equals(new FevChar('A')) && inputChar.isDigit())
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Input longer than the specification's input length is logged fatally and empty input stays
     * empty. For a fully numeric pattern the input is left-padded with zeros, so "42" at size 5
     * becomes "00042". The result is upper-cased.
     */
    public FevString transformImportData(FevString input)
    {
        FevDBState dbState = getDBState(); 
        FevPatternTextEditSpec patternTextEditSpec = getPatternTextAncillaryData().getPatternTextInputSpecification().getEditSpec(dbState); 
        FevString transformedInput = input; 
        int dataSize = getPatternTextAncillaryData().getPatternTextInputSpecification().getInputDataLength(dbState);
        
        if (dataSize < input.length())
        {
            Log.fatal("Unexpected length mismatch. Data: \"%s\" Data size: %d", input, dataSize);
        }
        
        if (input.length() == 0)
        {
            return FevString.EMPTY; 
        }
        
        if (patternTextEditSpec.isTotallyNumeric())
        {
            transformedInput = transformedInput.prePadToLength(dataSize, FevChar.ASCII_ZERO);
        }

        return transformedInput.toUpperCase(); 
    }
    
    /**
     * Exports the cleaned text under the shared key, so an unentered field exports empty text.
     */
    public FevJSONObjectValue getSpecializedJSONObject()
    {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        objectValue.add(JSON_DATA_NAME, getPatternTextString());
        
        return objectValue;
    }

    /**
     * Expects a string value under the shared key; empty text becomes the marker through the
     * setter, and a success report is returned to the caller.
     */
    public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription)
    {
        FevJSONStringValue textStringValue = (FevJSONStringValue) jsonObjectValue.getValue(JSON_DATA_NAME);

        String text = textStringValue.getStringValue();
        setPatternTextString(new FevString(text));

        return Fev_API_Constants_Java.getJSONSuccessReportObject();        
    }
}
