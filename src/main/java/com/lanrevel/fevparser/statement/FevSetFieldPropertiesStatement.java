/*
 * Holds one script statement that changes a single property of a data-entry form field, or shows
 * or hides a named block of fields, when it is executed. The same object also drives its own
 * editor. Editor callbacks read and change the target and value expressions and the option fields,
 * and each edit ends with handleMessages, which works out which "must be chosen" error applies. At
 * run time execute branches first on targetFormElement and then on fieldPropertyOperation. Screen
 * work is skipped when the current thread is bound to a central-instance session.
 * writeStatementData and readStatementData_V6 use the same field order, and older readers fill
 * only the fields their version had.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState.FevChoiceListElement;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevFormContextStack;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A statement is built empty by the constructor, filled either by readStatementData or by editor
 * clicks, and then run any number of times through execute; nothing in execute changes the
 * configuration fields.
 */
public class FevSetFieldPropertiesStatement extends FevStatement {

    /**
     * The constructor stamps this version, and readStatementData stamps it again after reading an
     * older layout, so every later write uses the V6 field order; a new persisted field needs a
     * new reader case and a higher value here.
     */
    private static final byte CURRENT_VERSION                       = 6;
    
    
                           /*  This  is the target            */
    private static final int  TARGET_FORM_ELEMENT_FIELD            = 0;
    /**
     * The two targets cycle 0 to 1 to 0 in handleStateEventChoiceClick, and the value is returned
     * unchanged as the formElementChoice index, so it must keep matching the "field;block" order
     * in LAYOUT_SCRIPT.
     */
    private static final int  TARGET_FORM_ELEMENT_BLOCK            = 1;
    
    
                           /*  This  is the field property                  */
    public  static final int  FIELD_OPERATION_SET_ACTIVITY         = 0;
    /**
     * Each operation constant is also the index carried by its entry in getChoiceListForField, and
     * a list click stores that index straight into fieldPropertyOperation, so renumbering these
     * changes the meaning of saved statements.
     */
    public  static final int  FIELD_OPERATION_SET_LABEL_INK_COLOR  = 1; 
    public  static final int  FIELD_OPERATION_SET_LABEL_UNDERLINED = 2;
    public  static final int  FIELD_OPERATION_SET_LABEL_OUTLINED   = 3;
    public  static final int  FIELD_OPERATION_SET_VALUE            = 4;
    public  static final int  FIELD_OPERATION_CLEAR_FIELD          = 5;
    public  static final int  FIELD_OPERATION_SET_FONT_STYLE       = 6;
    public  static final int  FIELD_OPERATION_SET_VISIBILITY       = 7;
    public  static final int  FIELD_OPERATION_SET_INACTIVE_AND_CLEAR = 8;
    public  static final int  FIELD_OPERATION_SET_INVISIBLE_AND_CLEAR = 9;
    public  static final int  FIELD_OPERATION_SET_FILL_COLOR = 10;
    /**
     * Equals the highest operation constant above, currently the fill-color value 10.
     */
    public  static final int MAXIMUM_FIELD_OPERATION              = 10; 
    /**
     * Index given to the single collapsed entry in the group choice list; clicking it is read as
     * -1 in handleStateEventChoiceListClick, which empties groupName and reopens the full list.
     */
    private static final int  GROUP_NAME_IS_SET                    = -1;
    
    
                          /*  This is the note operation instruction     */
    public  static final int  NOTE_OPERATION_REPLACE               = 0;
    /**
     * Passed to the execution context just before a value is set, and used as list indices in
     * getChoiceListForNoteOperation in the same replace, prepend, append, insert order.
     */
    public  static final int  NOTE_OPERATION_PREPEND               = 1;
    public  static final int  NOTE_OPERATION_APPEND                = 2;
    public  static final int  NOTE_OPERATION_INSERT                = 3;
    
    /**
     * Selects which executor runs: FIELD uses fieldExpression and fieldPropertyOperation, BLOCK
     * uses groupName and visible.
     */
    private int targetFormElement                                  = TARGET_FORM_ELEMENT_FIELD;
    /**
     * -100 means no operation chosen yet: handleMessages then reports operationMustBeChosen, and
     * getChoiceListForField offers the full list instead of the single chosen entry.
     */
    private int fieldPropertyOperation                             = -100; 
    /**
     * Points at the field whose property is changed; the fieldChooser sets its master form path,
     * and execute resolves it to the live editable field.
     */
    private FevFieldExpression fieldExpression;
    private FevString groupName                                    = null;                // temporary during editing if not set, otherwise saved FevString block name
    private boolean active                                         = false;
    private boolean visible                                        = true;
    /**
     * Supplies the new value for SET_VALUE on non-choice fields only; choice targets take
     * choiceValue instead and ignore this expression at run time.
     */
    private FevFieldExpression valueExpression;
    /**
     * Cycled by the fieldValueInkChoice click and wrapped back to 0 past the maximum ink index; it
     * is copied and serialized like the other options.
     */
    private int valueInkIndex                                      = FevComponentData.getInkColorIndexOfBlack();
    /**
     * Starts at black, cycles through ink indices on each labelInkChoice click and is stored on
     * the field by the label-ink operation.
     */
    private int labelInkIndex                                      = FevComponentData.getInkColorIndexOfBlack();
    private boolean labelOutlined                                  = false;
    private boolean labelUnderlined                                = false;
    /**
     * Advanced with FevFont.getNextFontStyle on each click; the editor lists the styles Normal,
     * Bold, Italic and Bold italic.
     */
    private int fontStyleIndex                                     = 0;
    /**
     * Used only by the fill-color operation, and only quantity fields take it; a null from the
     * color chooser leaves it unchanged.
     */
    private FevColor fillColor                                     = FevColor.Color_Fev_White;
    private int noteOperation                                      = NOTE_OPERATION_REPLACE;
    /**
     * -1 stands for unchecking every choice: execute clears the choice data and the editor shows
     * the uncheckAllChoices message text.
     */
    private int choiceValue                                        = 0;                  // index of choice
    /**
     * A value of 0 or more picks one sub-component of a pattern text or code value field;
     * handleMessages demands a choice while the value is -100 and the value field has parts.
     */
    private int partIndex                                          = -1;                 // -1 == entire field, -100 == not yet chosen
    /**
     * Remembered only when a chooser click points at a real field, so an emptied chooser can still
     * offer the last field picked through getPreviousMasterFormFieldPath.
     */
    private FevMasterFormFieldPath previousFieldChooserMasterFormFieldPath;
    private FevMasterFormFieldPath previousFieldValueChooserMasterFormFieldPath;
  


    /**
     * Both expressions are created empty with this statement as parent, so editor callbacks such
     * as isPointingToAField can run before anything is chosen.
     */
    public FevSetFieldPropertiesStatement( FevStatementElement parentStatementElement  ){
        super(parentStatementElement);
        handle = 20003;
        setVersion(CURRENT_VERSION);
        fieldExpression = new FevFieldExpression(this);
        valueExpression = new FevFieldExpression(this);
    }// end constructor
    
    
    public FevColor getColor(){
         getContainingProcedureField().getMasterForm().getMasterFormPanel().getFevClerk();
         return null;
    }
    

    
    
    // FevParseElement methods
    public void fixMasterFormVersions(long masterFormDBVersion){
        // Both expressions hold master form paths, so both get the new master form version.
        fieldExpression.fixMasterFormVersions(masterFormDBVersion);
        valueExpression.fixMasterFormVersions(masterFormDBVersion);
    }// end fixMasterFormVersions
    

    /**
     * True when either the target field or the value source refers to the given form type and
     * field index.
     */
    public boolean isDependentOn(FevString formType,int fieldIndex, FevDBState dbState){
        if (fieldExpression.isDependentOn(formType,fieldIndex, dbState))
            return true; 
        else if (valueExpression.isDependentOn(formType,fieldIndex, dbState))
            return true; 
        else
            return false;
    }// end isDependentOn
    
    
    /**
     * The target expression is tested first, so when both expressions depend on the field the
     * trace names fieldExpression; null means neither does.
     */
    public FevParseTraceInfo getDependentInfo(FevString formType,int fieldIndex, FevDBState dbState){
        if (fieldExpression.isDependentOn(formType,fieldIndex, dbState)){
            return new FevParseTraceInfo(getDescription(),fieldExpression);
        }else if (valueExpression.isDependentOn(formType,fieldIndex, dbState)){
            return new FevParseTraceInfo(getDescription(),valueExpression);
        }else{
            return null;
        }
    }// end getDependentInfo
    
    
    /**
     * Only plain set-value and clear count; the two operations that also clear data while changing
     * activity or visibility are not counted here.
     */
    public boolean isChangingFieldValue(){
        if (fieldPropertyOperation == FIELD_OPERATION_SET_VALUE || fieldPropertyOperation ==FIELD_OPERATION_CLEAR_FIELD )
            return true;
        else
            return false;
    }// end isChangingFieldValue
    
    /**
     * Data entry is needed only when the field is both referenced by this statement and has its
     * value changed by it; a property-only change returns false.
     */
    public boolean dataEntryIsRequiredByParseElement(FevString formType, int indexInForm, FevDBState dbState){
        if (!isDependentOn(formType,indexInForm, dbState))
            return false;
        else             
             return isChangingFieldValue();  // the field that varies should be included in the reference list passed some data entry form.
    }// end dataEntryIsRequiredByParseElement
    
    /**
     * Any target other than field or block is logged as fatal and nothing else is done.
     */
    public void execute(FevExecutionContext executionContext){
        if (targetFormElement == TARGET_FORM_ELEMENT_FIELD ){
            executeSettingFieldProperties(executionContext);
        }else if (targetFormElement == TARGET_FORM_ELEMENT_BLOCK){
            executeSettingGraphicsProperties(executionContext);
        }else{
            Log.fatal("Unknown setFormElementsProperties target: %s",targetFormElement);
        }
    }// end execute
    
    /**
     * A plain thread that is not a FevSessionedThread counts as non-central, so screen updates run
     * there; only a sessioned thread whose session is a FevCentralInstanceSession returns true.
     */
    private boolean isCentralExecution(){
         Thread t = Thread.currentThread();
         if ( !(t instanceof FevSessionedThread)){
             return false;
         }else{
             FevSessionedThread sessionedThread = (FevSessionedThread)Thread.currentThread();
             return sessionedThread.getSession() instanceof FevCentralInstanceSession;  
         }
    }// end isCentralExecution
    
    
    /**
     * Resolves the live field, works out display mode, applies the one chosen operation, and
     * finally repaints the field panel when running outside central.
     */
    public void executeSettingFieldProperties(FevExecutionContext executionContext){
        boolean runningOnCentral = isCentralExecution();
        FevField field = null;
        try{
            // When the reference cannot be resolved the statement quietly does nothing rather than
            // failing the surrounding procedure.
            field = fieldExpression.getEditableField(executionContext);
        }catch(FevReferenceException e){
            return; // inaccessible field is OK, not possible to do what asks through the reference.
        }
        
        // With no context form there is no screen form to guard, so display mode is false below.
        FevDataEntryForm contextForm =     executionContext.getPossiblyNullContextForm();
     
        // ** refactor to FevExecution context
        boolean inDisplayMode;
        // Display mode is true only when a top-level form has a panel and is neither new nor a
        // copy of a posted form; for example, an existing posted form opened for viewing blocks
        // value and activity changes.
        if (contextForm == null){
            inDisplayMode = false;
        
        }else { 
            FevTopLevelDataEntryForm topLevelDataEntryForm = executionContext.getTopDataEntryForm();
                
            if ( (topLevelDataEntryForm.getPossiblyNullDataEntryFormPanel() == null)){
                inDisplayMode = false;
            
            }else{
                inDisplayMode =  ! (topLevelDataEntryForm.isCopyOfPostedForm() || topLevelDataEntryForm.isNewForm());
            }// end else
        }// end else 
        
        
                        
        // Cases that return early also skip the repaint after the switch; cases that break fall
        // through to it.
        switch (fieldPropertyOperation){
            // Activity is not changed on central or on a form shown only for viewing.
            case FIELD_OPERATION_SET_ACTIVITY :{                                
                // note we have checked that we are not inside a display form
                if (inDisplayMode || runningOnCentral)
                    return;
                field.setDataEntryAllowed(active);
                // Hidden fields keep the new permission but are not redrawn.
                if ( !field.getContainingDataEntryForm().isHidden(field))
                    field.refreshGDI();
                break;
            }// end case: changing activity permissions
                
                
                
            // Label ink is screen-only, so both central execution and hidden fields leave the
            // field untouched, and the index is not even stored.
            case FIELD_OPERATION_SET_LABEL_INK_COLOR : {
                if (runningOnCentral) // this mean general data changes should not be done on central, 
                    return;           // and they would only be visible when GDI has been changed.
                                      // central needs to evaluate an action field of course in order 
                                      // to refresh its data set for a form.
                if ( field.getContainingDataEntryForm().isHidden(field))
                    return;

                // The index is stored on the field first; the atomic label component's setInkColor
                // takes no argument, while choice panels are given the index directly.
                field.storeLabelInkIndex(labelInkIndex);
                if ( field instanceof FevAtomicField){
                    FevAtomicField   atomicField = (FevAtomicField  )field;
                    // An atomic field that has no panel keeps only the stored index.
                    if (atomicField.getAtomicFieldPanel() !=null){
                        atomicField.getAtomicFieldPanel().getLabelComponent().setInkColor();
                        // Off-screen buffers are invalidated so the cached label image is redrawn
                        // with the new ink.
                        atomicField.getAtomicFieldPanel().invalidateAllOffScreenBuffers();
                    }
                }else if (field instanceof FevChoice){
                    FevChoice choice = (FevChoice)field;
                    choice.getChoicePanel().setLabelInkColor(labelInkIndex);
                }
                break;
            }// end case: changing label ink color
                
            // Same guard order as label ink: central, then hidden field, then store the flag, then
            // update any panel.
            case FIELD_OPERATION_SET_LABEL_UNDERLINED: {
                if (runningOnCentral) 
                    return;
                if ( field.getContainingDataEntryForm().isHidden(field))
                    return;
                field.storeLabelUnderlinedFlag(labelUnderlined);
                if ( field instanceof FevAtomicField){
                    FevAtomicField atomicField = (FevAtomicField  )field;
                    if (atomicField.getAtomicFieldPanel() !=null)
                        atomicField.getAtomicFieldPanel().getLabelComponent().setUnderlining();
                }else if (field instanceof FevChoice){
                    FevChoice choice = (FevChoice)field;
                    choice.getChoicePanel().setLabelUnderlined(labelUnderlined);
                }
                break;
            }// end underlining choice
                
            // Same pattern as underlining, with the outlined flag.
            case FIELD_OPERATION_SET_LABEL_OUTLINED: {
                if (runningOnCentral) 
                    return;
                if ( field.getContainingDataEntryForm().isHidden(field))
                    return;
                field.storeLabelOutlinedFlag(labelOutlined);
                if ( field instanceof FevAtomicField){
                    FevAtomicField atomicField = (FevAtomicField  )field;
                    if (atomicField.getAtomicFieldPanel() !=null)
                        atomicField.getAtomicFieldPanel().getLabelComponent().setOutlining();
                }else if (field instanceof FevChoice){
                    FevChoice choice = (FevChoice)field;
                    choice.getChoicePanel().setLabelOutlined(labelOutlined);
                }
                break;
            }// end outlined choice
                
            // Choice targets take choiceValue; every other field takes the evaluated value
            // expression, trimmed to one part when partIndex selects one.
            case FIELD_OPERATION_SET_VALUE :  {
                if (inDisplayMode)
                    return;
            
                if (field.isChoice()){
                    FevChoice choiceField = (FevChoice)field;
                    // -1 empties every choice instead of choosing an index.
                    if (choiceValue == -1){
                        choiceField.clearData();
                    }else{
                        choiceField.choose(choiceValue);
                    }
                    // The panel is refreshed only when the choice field is laid out; the on-change
                    // procedure below runs either way.
                    FevFieldPanel fieldPanel = choiceField.getFieldPanel();
                    if (fieldPanel == null){                    
                    }else{               
                        FevChoicePanel choicePanel = choiceField.getChoicePanel();
                        choicePanel.refreshFromChoiceValue();
                    }
                    choiceField.executeOnChangeProcedure();
                }else {
                    // valueField is the master form field the value expression points at and
                    // decides whether the result can be split into parts.
                    FevExpressionResult fieldValueResult = valueExpression.evaluate(executionContext);
                    FevField valueField = valueExpression.getTargetMasterFormField(executionContext.getDBState());
                    boolean hasParts = valueField.isPatternText() || valueField.isCode();
                    // A field with no parts, or partIndex -1 for the whole field, keeps the
                    // evaluated result as it is.
                    if (!hasParts || partIndex < 0 ){
                        // do not strip out parts
                    
                    }else{
                        // value creates a pattern text result with just the required part
                        // required by results that are stored in models
                        
                        FevString text = FevString.EMPTY;
                        
                        // For pattern text and code sources the evaluated result is expected to be
                        // a pattern part result whose full text is then cut down.
                        if (fieldValueResult instanceof  FevPatternPartExpressionResult){
                            FevPatternPartExpressionResult patternPartResult 
                                =  (FevPatternPartExpressionResult)fieldValueResult;
                            text = patternPartResult.getPatternText();
                        }else{
                            Log.fatal("Expecting FevPatternText or FevCode. Found: %s",
                                valueExpression.getTargetMasterFormField(executionContext.getDBState()).getClassName()
                            );
                        
                        }// end else
                                                
                        
                        // The coordinate pair is used as start offset and length; for example, a
                        // pair of (3, 4) on the text "AB-1234-X" gives substring(3, 7), which is
                        // "1234".
                        if (valueField.isPatternText()){
                            FevPatternText patternText = (FevPatternText)valueField;
                            FevPair<Integer,Integer> coordinates 
                                = patternText.getPatternTextInputSpecification().getLineCoordinates(partIndex,executionContext.getDBState());
                            
                            text = text.substring(coordinates.getFirst(), coordinates.getFirst()+coordinates.getSecond());                                                        
                            
                        }else if (valueField.isCode()){
                           FevCode code = (FevCode)valueField;
                            FevPair<Integer,Integer> coordinates 
                                = code.getCodeInputSpecification().getLineCoordinates(partIndex,executionContext.getDBState());
                          
                            text = text.substring(coordinates.getFirst(), coordinates.getFirst()+coordinates.getSecond());                                    
                        }// end else if code
                            
                        
                        // The chosen part is wrapped as a text block whose model is the same
                        // length made of MASK_LOWER_CASE_CHAR repeated; a 4-character part gets a
                        // 4-character model.
                        FevTextBlock textBlockModel = new FevTextBlock(FevString.getCharRepetition(FevChar.MASK_LOWER_CASE_CHAR, text.length()));
                        FevTextBlockExpressionResultType textBlockExpressionResultType = new FevTextBlockExpressionResultType(textBlockModel);
                        FevTextBlock textBlockResult = new FevTextBlock(text);
                        fieldValueResult = new FevTextBlockExpressionResult(textBlockExpressionResultType,textBlockResult);
                    }// end if else whole field
                
                    // When the field rejects the result type, nothing changes and neither
                    // procedure runs.
                    if (field.canValueBeSetFromExpressionResult(fieldValueResult.getExpressionResultType(),executionContext)){
                        // Set before the value so that fields reading the note operation see the
                        // one configured here.
                        executionContext.setNoteOperation(noteOperation); // used by some fields;
                        field.setValueFromExpressionResult(executionContext, fieldValueResult);
                        // is it dangerous for recursive calls of execute??
                        FevFormContextStack formContextStack = executionContext.getFormContextStack().copy();
                        // use copy as on change may use a back arrow button which assumes
                        // a right hand side expression does not try to modify more than one form earlier in the stack.
                        field.executeOnChangeProcedure();
                        // Form-reference fields also run their validity procedure, after the
                        // on-change procedure.
                        if (field.isFormRef()){
                            field.executeOnValidityProcedure();
                        }
                        executionContext.setFormContextStack(formContextStack);
                       
                    }// end if canValue    
                }// end if atomic field
                break;
            }// end case set a value
                             
            // Clearing is blocked only in display mode; on central the data is still cleared.
            case FIELD_OPERATION_CLEAR_FIELD: {
                if (inDisplayMode)
                    return;
                clearField(executionContext,field);
                break;
            }// end clear field
                
            // Font style follows the same guard and update pattern as the label ink and flag
            // cases.
            case FIELD_OPERATION_SET_FONT_STYLE:{
                if (runningOnCentral) 
                    return;
                if ( field.getContainingDataEntryForm().isHidden(field))
                    return;
                
                field.storeFontStyle(fontStyleIndex);
                if (field instanceof FevAtomicField){
                    FevAtomicField atomicField = (FevAtomicField  )field;
                    if (atomicField.getAtomicFieldPanel() !=null)
                        atomicField.getAtomicFieldPanel().getLabelComponent().setFontStyle();
                }else if (field instanceof FevChoice){
                    FevChoice choice = (FevChoice)field;
                    choice.getChoicePanel().setFontStyle(fontStyleIndex);
                }
                break;
            }//end font style    
            // Visibility is screen-only, so central skips it, but display mode does not.
            case FIELD_OPERATION_SET_VISIBILITY: {
                if (runningOnCentral) 
                    return;
                setFieldVisibility(executionContext,field,visible);
                break;
            }// end change group visibility
                
            // On central only the data is cleared, because activity and redrawing are screen
            // concerns; outside central the data is cleared before entry is disabled.
            case FIELD_OPERATION_SET_INACTIVE_AND_CLEAR: {
                if (runningOnCentral){
                    clearField(executionContext,field);
                    return;
                }
                if (inDisplayMode)
                    return;
                clearField(executionContext,field);
                field.setDataEntryAllowed(false);
                if ( ! field.getContainingDataEntryForm().isHidden(field))
                    field.refreshGDI();
                break;
            }// end set inactive and clear
                
            // Same split as inactive-and-clear, except the field is hidden instead of disabled.
            case FIELD_OPERATION_SET_INVISIBLE_AND_CLEAR: {
                if (runningOnCentral){
                    clearField(executionContext,field);
                    return;
                }
                if (inDisplayMode)
                    return;
                clearField(executionContext,field);
                setFieldVisibility(executionContext,field,false);
                break;
            }// end set invisible and clear
                

            // setFieldFillColor only affects quantity fields; other field types are just
            // refreshed.
            case FIELD_OPERATION_SET_FILL_COLOR: {
                if (runningOnCentral) 
                    return;
                setFieldFillColor(executionContext,field);
                if ( ! field.getContainingDataEntryForm().isHidden(field))
                    field.refreshGDI();
                break;
            }// end fill color                
                
                
            // An operation still at -100, or any value outside 0 to 10, ends up here.
            default: {
                Log.fatal("Unknown field operation constant: %d",fieldPropertyOperation);
            }
        }// end switch field operation
        
        // Only cases that broke out of the switch reach this point, so the final repaint happens
        // only on the client.
        if (runningOnCentral) 
            return;

        if (field.getFieldPanel() !=null)
            field.getFieldPanel().repaint();
        
                
    }// end executeSettingFieldProperties
    
    /**
     * Block visibility is screen-only: the fields of the context form change first, then the page
     * graphics of its master form under the same group name.
     */
    public void executeSettingGraphicsProperties(FevExecutionContext executionContext){
     // block visibility is controlled via the graphics
        if (isCentralExecution()) 
            return;
         
         FevDataEntryForm dataEntryForm = executionContext.getContextForm();
         ArrayList<FevField> fieldList = dataEntryForm.getFieldList();
         setBlockVisibilityOfFields(executionContext,fieldList,groupName,visible);
         
         FevPageGraphics pageGraphics = dataEntryForm.getMasterForm().getPageGraphicsFromInstanceProperties();
         pageGraphics.setBlockVisibility(groupName,visible); 
    }// end executeSettingGraphicsProperties
    
    
    /**
     * When a block is being shown, every block sharing its major prefix is hidden first, and then
     * the fields of the named block get the target visibility. For "A.B" made visible, fields in
     * "A.C" and "A.B" are hidden and then "A.B" is shown again. Hiding a block touches only its
     * own fields.
     */
    public void setBlockVisibilityOfFields(FevExecutionContext executionContext, ArrayList<FevField> fieldList, FevString blockName, boolean targetVisibility){
                                          
        if (targetVisibility) turnOffAllMajorFieldBlockMembers(executionContext,blockName,fieldList); 
        
                                                      // i.e. if a minor block is made visible, e.g. Visiting Neuro.Mentation becomes visible
                                                      // then turn off any blocks associated with this field, e.g. Mentation's associated
                                                      // Mentation.MentationEducation block.
        
        ArrayList<FevField> fieldsWithBlockName = getFieldsWithBlockName(blockName,fieldList);
        for ( FevField field : fieldsWithBlockName){
            setFieldVisibility(executionContext,field,targetVisibility);
        }// end for
    }// end setBlockVisibilityOfFields
    

                                               // hides every field whose block name starts with the major block name
                                               // (the part before the period) of the given block name.
    
    private void turnOffAllMajorFieldBlockMembers(FevExecutionContext executionContext, FevString blockName, ArrayList<FevField> fieldList){
        // The prefix keeps the period, so for "A.B" the prefix is "A.": "A.C" matches, but "AB.C"
        // and a bare "A" do not.
        int periodIndex = blockName.indexOf(FevChar.PERIOD); 
         if (periodIndex == -1)
           return; // minor block not used as it has no period.
         FevString majorBlockName = blockName.substring(0,periodIndex);
         FevString majorBlockNamePrefix = majorBlockName.concat(FevChar.PERIOD);
         for ( FevField field : fieldList){
            FevString groupName = field.getFieldAncillaryData().getGroupName();
            if (groupName.startsWith(majorBlockNamePrefix)){
                setFieldVisibility(executionContext,field,false);
            }   
         }// end for
    }// end turnOffAllMajorFieldBlockMembers
    
    /**
     * Group names must match exactly, with no prefix matching, and the input order is kept.
     */
    private ArrayList<FevField> getFieldsWithBlockName(FevString blockName, ArrayList<FevField> fieldList){
        ArrayList<FevField> fieldsWithBlockName = new ArrayList<FevField>();
        for (FevField field : fieldList ){
            FevString fieldBlockName = field.getFieldAncillaryData().getGroupName();
            if (fieldBlockName.equals(blockName)){
                fieldsWithBlockName.add(field);
            }// end if
        }// end for
        return fieldsWithBlockName;
    }// end getFieldsWithBlockName
    
   
    /**
     * Choice fields are cleared directly and their panel refreshed when present; every other field
     * type handles its own clearing through clearValueForDataEntry with the context. No on-change
     * procedure runs on this path.
     */
    private void clearField(FevExecutionContext executionContext, FevField field ){
        if (field.isChoice()){
            FevChoice choiceField = (FevChoice)field;
            choiceField.clearData();
            FevChoicePanel choicePanel = choiceField.getChoicePanel();
            if (choicePanel != null)
                choicePanel.refreshFromChoiceValue();
        
        }else{
           field.clearValueForDataEntry(executionContext);            
        }
    }// end clearField
    
    
    /**
     * Only FevQuantity fields respond, by setting the color on the text layout pane of their
     * atomic panel's data component; other types are left as they are.
     */
    private void setFieldFillColor(FevExecutionContext executionContext, FevField field){
        if (field  instanceof FevQuantity ){
            FevQuantity quantity = (FevQuantity)field;
            quantity.getAtomicFieldPanel().getAtomicFieldPanelDataComponent().getTextLayoutPane().setColor(fillColor);
        }// end if a Quantity field
    }// end setFieldFillColor

    


    private void setFieldVisibility(FevExecutionContext executionContext, FevField field, boolean visibility ){               
        // The view flag is set whether or not the field is laid out, so a field drawn later still
        // uses it.
        field.setCanView(visibility);

        if (field.getFieldPanel() != null){
            // Invalidating the buffers and then the containing panel makes the layout recompute
            // sizes, which leaves a blank gap where a hidden field was.
            field.getFieldPanel().invalidateAllOffScreenBuffers();  
            // recalculate size to get blank gap when visibility is set false.
            FevDataEntryForm dataEntryForm = field.getContainingDataEntryForm();                
            // A field in a sub-form invalidates the sub-form panel; otherwise the top-level form
            // panel is used.
            if (dataEntryForm instanceof FevDataEntrySubForm){
                FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm)dataEntryForm;
                dataEntrySubForm.getDataEntrySubFormPanel().invalidate();
            }else{

                field.getContainingDataEntryTopFormForm().getDataEntryFormPanel().invalidate();
            }
        }// end if we have a fieldPanel

            
    }// end setFieldVisibility
    

    
    /**
     * Returns the index of the field whose procedure contains this statement, or -1 when the
     * statement is not inside a field procedure; it is used to stop a field's procedure from
     * targeting that same field.
     */
    private int getIndexOfFieldOwningThisProcedure(FevParseContext parseContext){
        if (! isContainedInProcedureField()) 
            return -1;
        FevProcedureField procedureField = getContainingProcedureField();
        if ( ! (procedureField  instanceof FevFieldProcedureField  )){
            return -1;
        }
        FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) procedureField;
        return fieldProcedureField.getFieldIndexFromLabel();
       
    }// end getIndexOfFieldOwningThisProcedure
    
    
    
    /**
     * Reads group names from the master form of the containing procedure field, which decides
     * whether the block option appears and seeds groupName.
     */
    private ArrayList<FevString> getUniqueGroupNames(){        
        FevMasterForm masterForm = getContainingProcedureField().getMasterForm();
        return masterForm.getUniqueGroupNames();
    }// end getUniqueGroupNames
    

    /**
     * Same two operations as isChangingFieldValue.
     */
    public boolean isSuitableForActiveReportAction() {
        return (fieldPropertyOperation == FIELD_OPERATION_SET_VALUE || fieldPropertyOperation == FIELD_OPERATION_CLEAR_FIELD );
    }// end isSuitableForActiveReportAction
    
    
    // FevParseElement methods
        
    public FevSetFieldPropertiesStatement copy(FevParseElement parentParseElement){
       // The parent is cast to FevStatementElement, so copy must be given a statement element.
       FevSetFieldPropertiesStatement statement = new FevSetFieldPropertiesStatement((FevStatementElement)parentParseElement);
       statement.copyData(this);
       return statement;
    }// end copy
    
    
    /**
     * The two expressions are copied with the new statement as their parent; the other fields are
     * plain assignments. The previous chooser paths are not carried over.
     */
    private void copyData(FevSetFieldPropertiesStatement source){
        super.copyData(source);
        this.targetFormElement = source.targetFormElement;
        this.fieldPropertyOperation = source.fieldPropertyOperation;
        this.fieldExpression    = source.fieldExpression.copy(this);
        this.groupName    = source.groupName;
        this.valueExpression    = source.valueExpression.copy(this);
        this.active               = source.active;
        this.visible               = source.visible;
        this.valueInkIndex         = source.valueInkIndex;
        this.labelInkIndex         = source.labelInkIndex;
        this.labelOutlined         = source.labelOutlined;
        this.labelUnderlined       = source.labelUnderlined;
        this.fontStyleIndex         = source.fontStyleIndex;
        this.fillColor              = source.fillColor;
        this.choiceValue            = source.choiceValue;
        this.noteOperation          = source.noteOperation;  
        this.partIndex              = source.partIndex;
    }// end copyData

    /**
     * This order is what readStatementData_V6 expects; changing it needs a new version and reader.
     */
    public void writeStatementData(FevOutputStream out)throws FevStreamException{
        out.writeHandleStartMarker(handle);
        out.writeInt(targetFormElement);
        out.writePossiblyNullFevString(groupName);
        out.writeInt(fieldPropertyOperation);
        fieldExpression.write(out);
        out.writePossiblyNullExpression(valueExpression);
        out.writeBoolean(active);
        out.writeBoolean(visible);
        out.writeInt(valueInkIndex);
        out.writeInt(labelInkIndex);
        out.writeBoolean(labelOutlined);
        out.writeBoolean(labelUnderlined);
        out.writeInt(choiceValue);
        out.writeInt(fontStyleIndex);       
        out.writePossiblyNullFevColor(fillColor);
        out.writeInt(noteOperation);
        out.writeInt(partIndex);
        out.writeHandleEndMarker(handle);
    }// end writeStatementData
   
    
    /**
     * Fields missing from an older version keep their constructor defaults; for example, a V2
     * statement keeps a white fill color, replace as note operation and partIndex -1. The version
     * is then reset so the next write uses the current layout.
     */
    public void readStatementData(FevInputStream in)throws FevStreamException{
        switch(getVersion()){
            case 0:{
                readStatementData_V0(in); break;
            }
            case 1:{
                readStatementData_V1(in); break;
            }

            case 2:{
                readStatementData_V2(in); break;
            }

             case 3:{
                readStatementData_V3(in); break;
            }
            case 4: {
                readStatementData_V4(in); break;
            }
            
            case 5 : {
                readStatementData_V5(in); break;
            }
            case 6 : {
                readStatementData_V6(in); break;
            }
            
            default: {
                Log.fatal("Unknown version for FevSetPropertiesStatement: %d",getVersion());
            }
        }// end switch
        setVersion(CURRENT_VERSION);
    }// end readStatement

    
   /**
    * Field-target data only, in the order operation, target, value source, activity, visibility,
    * inks, outline, underline.
    */
   public void readStatementData_V0(FevInputStream in)throws FevStreamException{      
      // VERSION CHANGES
      // original creation
      in.readHandleStartMarker(handle);
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V0
   
   
   /**
    * Same as V0 with choiceValue appended.
    */
   public void readStatementData_V1(FevInputStream in)throws FevStreamException{      
      // VERSION CHANGES
      // 1. added choice selection state
      in.readHandleStartMarker(handle);
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V1
   
   
   /**
    * Same as V1 with fontStyleIndex appended.
    */
   public void readStatementData_V2(FevInputStream in)throws FevStreamException{      
      // VERSION CHANGES
      // 1. added font style selection
      in.readHandleStartMarker(handle);
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      fontStyleIndex   = in.readInt();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V2
   
   /**
    * Same as V2 with fillColor appended, which may be null in the stream.
    */
   public void readStatementData_V3(FevInputStream in)throws FevStreamException{      
      // VERSION CHANGES
      // 1. added fill color selection
      in.readHandleStartMarker(handle);
      fieldPropertyOperation = in.readInt();
       
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      fontStyleIndex   = in.readInt();
      fillColor        = in.readPossiblyNullFevColor();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V3
   
   /**
    * From this version on, the target kind and group name come before the operation, matching
    * writeStatementData.
    */
   public void readStatementData_V4(FevInputStream in)throws FevStreamException{
      in.readHandleStartMarker(handle);
      // VERSION CHANGES
      // 1. added option to allow block visibility to be set
      targetFormElement = in.readInt();
      
      groupName = in.readPossiblyNullFevString();
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      fontStyleIndex   = in.readInt();
      fillColor        = in.readPossiblyNullFevColor();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V4
   
   /**
    * Same as V4 with noteOperation appended after fillColor.
    */
   public void readStatementData_V5(FevInputStream in)throws FevStreamException{
      in.readHandleStartMarker(handle);
      // VERSION CHANGES
      // 1. added note operation
      targetFormElement = in.readInt();
      
      groupName = in.readPossiblyNullFevString();
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      fontStyleIndex   = in.readInt();
      fillColor        = in.readPossiblyNullFevColor();
      noteOperation  = in.readInt();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V5


   /**
    * Same as V5 with partIndex appended; this is the layout writeStatementData produces.
    */
   public void readStatementData_V6(FevInputStream in)throws FevStreamException{
      in.readHandleStartMarker(handle);
      // VERSION CHANGES
      // 1. added part index
      targetFormElement = in.readInt();
      
      groupName = in.readPossiblyNullFevString();
      fieldPropertyOperation = in.readInt();
      fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
      valueExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
      active = in.readBoolean();
      visible = in.readBoolean();
      valueInkIndex = in.readInt();
      labelInkIndex = in.readInt();
      labelOutlined = in.readBoolean();
      labelUnderlined = in.readBoolean();   
      choiceValue      = in.readInt();
      fontStyleIndex   = in.readInt();
      fillColor        = in.readPossiblyNullFevColor();
      noteOperation  = in.readInt();
      partIndex                    = in.readInt();
      in.readHandleEndMarker(handle);
   }// end readStatementData_V6
   
   
   
    
    /**
     * The target must be complete for every operation, and the value source is checked only for
     * set-value.
     */
    public boolean isCompletelyDefined(FevDBState dbState){
        if ( ! fieldExpression.isCompletelyDefined(dbState))
            return false;
        if ( fieldPropertyOperation == FIELD_OPERATION_SET_VALUE){
            if ( ! valueExpression.isCompletelyDefined(dbState))
                return false;
        }// end if setting a value
        return true;
    }// end isCompletelyDefined
    
    /**
     * Each ^group:id^ section is shown or hidden by getGroupVisibilityFromLayoutableObject, each
     * ^choice^ option order must match getChoiceValueFromLayoutableObject (Visible is 0 because
     * visible maps to 0), and choiceList ids are served by getChoiceListTextFromLayoutableObject.
     * The visibilityChoice id appears in both the block and field sections and is bound to the
     * single visible flag.
     */
    private static final String LAYOUT_SCRIPT =
        "^layout:SetFieldPropertiesStatement^^view:init^^group:marginGroup:indent;3:backgroundColor;transparent^^group:formElementChoiceGroup^\n"+
        "Form element type to set properties of: ^choice:formElementChoice:field;block^^/group^^group:groupGroup^\n\n"+
        "     Group: ^choiceList:groupChoice^\n\n"+
        "Visibility: ^choice:visibilityChoice:Visible;Invisible^^/group^^group:fieldGroup^\n\n"+
        "Field: ^fieldChooser:fieldChooser:data entry field:Select field^ ^group:fieldSelectedGroup^\n"+
        "Operation: ^choiceList:operationChoice^"+
            "^group:activityGroup^       to: ^choice:activityChoice:Active;Inactive^^/group^"+
            "^group:visibilityGroup^       to: ^choice:visibilityChoice:Visible;Invisible^^/group^"+
            "^group:labelInkGroup^       to: ^choice:labelInkChoice:Black;Red;Blue;Green^^/group^"+
            "^group:labelUnderlinedGroup^       to: ^choice:labelUnderlinedChoice:Not underlined;Underlined^^/group^"+
            "^group:labelOutlinedGroup^       to: ^choice:labelOutlinedChoice:Not outlined;Outlined^^/group^"+
            "^group:fontStyleGroup^       to: ^choice:fontStyleChoice:Normal;Bold;Italic;Bold italic^^/group^"+
            "^group:fieldValueGroup^\n"+
                     "       to: ^fieldChooser:fieldValueChooser:references allowed and as value:Select value for field^ "+
                      "^group:patternPartGroup^ Part: ^choiceList:partChoice^\n"+
                      "^/group^"+
                     "^group:noteOperationGroup^\n"+
                     "  Note operation: ^choiceList:noteOperationChoice^     "+
                     "^/group^"+
            "^/group^"+
            "^group:setChoiceGroup^\n"+
                    "       Click to cycle through and choose the choice value: ^dynamicChoice:choiceValueChooser^ ^/group^"+
            "^group:clearFieldGroup^\n"+
                    "       (The field will be cleared of data and returned to the unentered state.\n"+
                    "         Date and timestamp fields will be set to current date or datetime)^/group^"+
            "^group:clearFieldAndSetInactiveGroup^\n"+
                    "       (The field will be cleared of data and set inactive.)^/group^"+
            "^group:clearFieldAndSetInvisibleGroup^\n"+
                    "       (The field will be cleared of data and made invisible.)^/group^"+
            "^group:setFillColorGroup^\n"+
                    "       color: ^colorChooser:fillColorChooser^^/group^"+
            "^/group^^/group^\n"+
        "^/group^^/view^^/layout^";

    /**
     * A new FevString is built on each call from the constant script.
     */
    public static FevString getStaticLayoutScript(){
        return new FevString(LAYOUT_SCRIPT);
    }// end getStaticLayoutScript
       
    public FevString getLayoutScript(){
        return new FevString(LAYOUT_SCRIPT);
    }// end getLayoutScript
    
    
    /**
     * Sections are shown by group id, compared without regard to case; any id not matched here
     * goes to the superclass.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID){
        if (groupID.equalsIgnoreCase("formElementChoiceGroup")){
            // The field-or-block switch is offered only when the master form defines at least one
            // group name.
            return (getUniqueGroupNames().size() > 0);
        }else if (groupID.equalsIgnoreCase("groupGroup")){
            return (targetFormElement == TARGET_FORM_ELEMENT_BLOCK);
        }else if (groupID.equalsIgnoreCase("fieldGroup")){
             return (targetFormElement == TARGET_FORM_ELEMENT_FIELD);
        }else if (groupID.equalsIgnoreCase("fieldSelectedGroup")){
            return fieldExpression.isPointingToAField();
        }else if (groupID.equalsIgnoreCase("activityGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_ACTIVITY);
        }else if (groupID.equalsIgnoreCase("visibilityGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_VISIBILITY);
        }else if (groupID.equalsIgnoreCase("labelInkGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_LABEL_INK_COLOR);
        }else if (groupID.equalsIgnoreCase("labelUnderlinedGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_LABEL_UNDERLINED);
        }else if (groupID.equalsIgnoreCase("fontStyleGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_FONT_STYLE);
        }else if (groupID.equalsIgnoreCase("labelOutlinedGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_LABEL_OUTLINED);
        }else if (groupID.equalsIgnoreCase("fontStyleGroup")){
            return (fieldPropertyOperation == FIELD_OPERATION_SET_FONT_STYLE);
        }else if (groupID.equalsIgnoreCase("fieldValueGroup")){
            // The value chooser is shown only for set-value on a non-choice field; choice fields
            // use the setChoiceGroup cycler instead.
            return (fieldPropertyOperation == FIELD_OPERATION_SET_VALUE) && fieldExpression.isPointingToAField() && !fieldExpressionIsPointingToAChoiceField(parseContext.getDBState());         
        }else if (groupID.equalsIgnoreCase("noteOperationGroup")){
            // The note-operation list depends only on the target being multi-line text, not on the
            // chosen operation.
            return  fieldExpression.isPointingToAField() && fieldExpression.getTargetMasterFormField(parseContext).isMultiLineText() ;        
        }else if (groupID.equalsIgnoreCase("patternPartGroup")){
            return (requiresPatternPartChoice(parseContext));        
        }else if (groupID.equalsIgnoreCase("patternTextPartGroup")){
            return valueExpression.isPointingToAField() && valueExpression.getTargetMasterFormField(parseContext).isPatternText()  && partIndex >=0 ;
        }else if (groupID.equalsIgnoreCase("codePartGroup")){
            return valueExpression.isPointingToAField() && valueExpression.getTargetMasterFormField(parseContext).isCode()  && partIndex >=0 ;
        }else if (groupID.equalsIgnoreCase("setChoiceGroup")){ 
            return (fieldPropertyOperation == FIELD_OPERATION_SET_VALUE) && fieldExpressionIsPointingToAChoiceField(parseContext.getDBState());         
        }else if (groupID.equalsIgnoreCase("clearFieldGroup")){    
            return (fieldPropertyOperation == FIELD_OPERATION_CLEAR_FIELD);    
        }else if (groupID.equalsIgnoreCase("clearFieldAndSetInactiveGroup")){    
             return (fieldPropertyOperation == FIELD_OPERATION_SET_INACTIVE_AND_CLEAR);    
        }else if (groupID.equalsIgnoreCase("clearFieldAndSetInvisibleGroup")){    
             return (fieldPropertyOperation == FIELD_OPERATION_SET_INVISIBLE_AND_CLEAR);    
        }else if (groupID.equalsIgnoreCase("setFillColorGroup")){    
            return (fieldPropertyOperation == FIELD_OPERATION_SET_FILL_COLOR);      
        }else{       
            return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
        }
    }// end getGroupVisibilityFromLayoutableObject
    
    /**
     * A part list is needed only when the value field is pattern text or code with more than one
     * sub-component; a single-part field is always taken whole.
     */
    private boolean requiresPatternPartChoice(FevParseContext parseContext){
        if ( ! valueExpression.isPointingToAField()){
            return false;
        }
        
        FevField field = valueExpression.getTargetMasterFormField(parseContext);
            if (field.isPatternText()){
                FevPatternText patternText = (FevPatternText)field;
                FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
                int numberParts = patternTextAncillaryData.getPatternTextInputSpecification().getNumberSubComponents();
                return (numberParts > 1);
            }else if (field.isCode()){
                FevCode code = (FevCode)field;
                FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
                int numberParts = codeAncillaryData.getCodeInputSpecification().getNumberSubComponents();
                return (numberParts > 1);    
            }else{
                return false;
            }// end else it's some other field
            
     }// end requiresPatternPartChoice
    
    /**
     * False while no target is chosen, so the callers can test it before a field exists.
     */
    private boolean fieldExpressionIsPointingToAChoiceField(FevDBState dbState){
        if ( ! fieldExpression.isPointingToAField())
            return false;
        return fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState).isChoice();
    }// end fieldExpressionIsPointingToAChoiceField
    
    
    /**
     * Boolean options map true to 0 and false to 1, following the first-listed-option order in the
     * layout script.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("formElementChoice")){
            return targetFormElement;
        }else if (stateID.equalsIgnoreCase("activityChoice")){
            return (active ? 0 : 1);
        }else if (stateID.equalsIgnoreCase("visibilityChoice")){
            return (visible ? 0 : 1);
        }else if (stateID.equalsIgnoreCase("labelInkChoice")){
            return labelInkIndex;
        }else if (stateID.equalsIgnoreCase("labelUnderlinedChoice")){
            return (labelUnderlined ? 0 : 1);
        }else if (stateID.equalsIgnoreCase("labelOutlinedChoice")){
            return (labelOutlined ? 0 : 1);
        }else if (stateID.equalsIgnoreCase("fontStyleChoice")){
            return fontStyleIndex;
         }else if (stateID.equalsIgnoreCase("choiceValueChooser")){
            return (labelOutlined ? 0 : 1);
        }else{
            Log.fatal("Unknown stateID: %s",stateID);
            return -1;
        }
    }// end getChoiceValueFromLayoutableObject
    
    
    /**
     * Each list id goes to its own builder; the returned elements carry the indices that
     * handleStateEventChoiceListClick later receives.
     */
    public ArrayList<FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("groupChoice")){
            return getChoiceListForGroup(parseContext);
        }else if (stateID.equalsIgnoreCase("operationChoice")){
            return getChoiceListForField(parseContext);
        }else if (stateID.equalsIgnoreCase("partChoice")){
            return getChoiceListForParts(parseContext);
        }else if (stateID.equalsIgnoreCase("noteOperationChoice")){
            return getChoiceListForNoteOperation(parseContext);
        }else{
            Log.fatal("Unknown stateID : %s",stateID);
            return null;
        }
    }// end getChoiceListTextFromLayoutableObject
    
    
  
    
    /**
     * Only the choice cycler has dynamic text, taken from the target choice field's current
     * choiceValue.
     */
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("choiceValueChooser")){
            return getChoiceString(parseContext.getDBState());
        }
        Log.fatal("Unknown stateID for getting choice text: %s",stateID);
        return null;
    }// end getDynamicChoiceTextFromLayoutableObject
    
    /**
     * Shows "uncheck all choices" for -1, and otherwise the text of the choice at choiceValue.
     */
    private FevString getChoiceString(FevDBState dbState){
        FevField field = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if ( ! (field instanceof FevChoice)){
            Log.fatal("Expecting FevChoice field. Found: %s",field.getClassName());
        }
        FevChoice choiceField = (FevChoice)field;
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();
        if (choiceValue == -1){
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "uncheckAllChoices");
        }else{
            return choiceFieldAncillaryData.getChoiceString(choiceValue);
        }
    }// end getChoiceString
    
    /**
     * Moves to the next choice and wraps. With 12 choices on a non-quantity field, 9 goes to 10,
     * which is skipped to 11. A further click gives 12, which is past index 11, so the value wraps
     * to -1 if the field allows none, or to 0 otherwise. From -1 the next click gives 0.
     */
    private void incrementChoiceValue(FevDBState dbState){
        FevField field = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if ( ! (field instanceof FevChoice)){
            Log.fatal("Expecting FevChoice field. Found: %s",field.getClassName());
        }
        FevChoice choiceField = (FevChoice)field;
        FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();
        int numberChoices = choiceFieldAncillaryData.getNumberChoices();
        boolean allowsNone = choiceFieldAncillaryData.isAllowsNone();
        choiceValue++;
        if (choiceValue == 10 && (!field.isQuantity() ) ){
            choiceValue++; // index 10 is skipped unless the field is a quantity
        }
        if (choiceValue > numberChoices-1){
            if (allowsNone)
                choiceValue = -1;
            else
                choiceValue = 0;
        }
    }// end incrementChoiceValue
    
    /**
     * Wraps to 0 after the maximum; with a maximum of 3, index 3 moves to 4 and is reset to 0.
     */
    private void incrementLabelInkColorIndex(){
        labelInkIndex++;
        if (labelInkIndex > FevComponentData.getMaximumInkColorIndex()){
            labelInkIndex = 0;
        }
    }// end incrementLabelInkColorIndex
    
    private void incrementFieldValueInkColorIndex(){
        valueInkIndex++;
        if (valueInkIndex > FevComponentData.getMaximumInkColorIndex()){
            valueInkIndex = 0;
        }
    }// end incrementFieldValueInkColorIndex
    
    /**
     * Each click toggles or advances one option and then recomputes the error messages before
     * returning no message.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint){
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("formElementChoice")){
            // When block is chosen for the first time, a form with exactly one group gets that
            // group; otherwise the name is left empty, so handleMessages reports
            // blockMustBeChosen.
            targetFormElement++;
            if (targetFormElement > TARGET_FORM_ELEMENT_BLOCK)
                  targetFormElement = TARGET_FORM_ELEMENT_FIELD;
            if (targetFormElement == TARGET_FORM_ELEMENT_BLOCK && groupName == null ){
                ArrayList<FevString> uniqueBlockNames = getUniqueGroupNames();
                if (uniqueBlockNames.size() == 1){
                    groupName = uniqueBlockNames.get(0);
                }else{
                    groupName = FevString.EMPTY;
                }
            }
        }else if (stateID.equalsIgnoreCase("activityChoice")){
            active = !active;
        }else if (stateID.equalsIgnoreCase("visibilityChoice")){
            visible = !visible;
        }else if (stateID.equalsIgnoreCase("labelInkChoice")){
             incrementLabelInkColorIndex();
        }else if (stateID.equalsIgnoreCase("labelUnderlinedChoice")){
             labelUnderlined = !labelUnderlined;
        }else if (stateID.equalsIgnoreCase("labelOutlinedChoice")){
             labelOutlined = !labelOutlined;
        }else if (stateID.equalsIgnoreCase("fieldValueInkChoice")){
            incrementFieldValueInkColorIndex();
        }else if (stateID.equalsIgnoreCase("choiceValueChooser")){
             incrementChoiceValue(parseContext.getDBState());
        }else if (stateID.equalsIgnoreCase("fontStyleChoice")){
             fontStyleIndex = FevFont.getNextFontStyle(fontStyleIndex);
        }else{
            Log.fatal("Unknown stateID: %s",stateID);
        }
        handleMessages(parseContext.getDBState());
        return FevEditingMessages.NO_MESSAGE;
    }  // end handleStateEventChoiceClick
    
    /**
     * Gives the highest part index: the count of non-sequential sub-components minus one, so 3
     * parts give 2.
     */
    private int getMaximumPartIndex(FevParseContext parseContext){
        FevField field = valueExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
        if (field instanceof FevPatternText){
           FevPatternText patternText = (FevPatternText)field;
           FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
           return patternTextAncillaryData.getNumberNonSequentialSubComponents() - 1;
        }else if (field instanceof FevCode){
           FevCode code = (FevCode)field;
           FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
           return codeAncillaryData.getNumberNonSequentialSubComponents() - 1;
        }else{
            Log.fatal("Expecting FevCode or FevPatternText. Found: %s",field.getClassName());
            return -1;
        }
    }// end getMaximumPartIndex
    
    /**
     * The index is the one stored in the clicked list element; for note operations and parts the
     * collapsed single entry carries -100, so clicking it resets the option to unchosen and the
     * full list comes back.
     */
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int index){
        String stateID = choiceStateObject.getID();
        // Index -1 comes from the collapsed entry marked GROUP_NAME_IS_SET; an empty name matches
        // no group, so the full list is shown again.
        if (stateID.equalsIgnoreCase("groupChoice")){
            if (index == -1)
                  groupName = FevString.EMPTY;
            else
                groupName = getUniqueGroupNames().get(index);
        }else if (stateID.equalsIgnoreCase("operationChoice")){
            fieldPropertyOperation = index;
        }else if (stateID.equalsIgnoreCase("noteOperationChoice")){
           noteOperation = index;
        }else if (stateID.equalsIgnoreCase("partChoice")){
            partIndex = index;
        }else{
            Log.fatal("Unknown stateID: %s",stateID);
        }
        handleMessages(parseContext.getDBState());
        return FevEditingMessages.NO_MESSAGE;

    }// end handleStateEventChoiceListClick
    
    
    /**
     * Edit specs describe the data-entry mask for the chosen part of a pattern text or code value
     * field.
     */
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("patternTextPartDataEntry")){
            return getPatternTextPartEditSpec(parseContext.getDBState());            
        }else if (stateID.equalsIgnoreCase("codePartDataEntry")){
            return getCodePartEditSpec(parseContext.getDBState());
        
        }else{
            Log.fatal("Unknown stateID for getStatefulText: %s",stateID);
            return null;
        }
         
    }// end getEditSpecFromLayoutableObject 
     
    /**
     * A name that is already valid collapses the list to that single name; otherwise every group
     * is listed with its position as index, so a click picks the name by position in
     * handleStateEventChoiceListClick.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForGroup(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();
        FevMasterForm contextMasterForm = parseContext.getContextMasterForm();
        ArrayList<FevString> groupNames = contextMasterForm.getUniqueGroupNames();
        if (groupNames.contains(groupName)){ 
            choiceList.add(new FevChoiceListElement(groupName,GROUP_NAME_IS_SET));
            return choiceList;
        }
        for (int i = 0; i < groupNames.size(); i++ ){
            FevString groupNameChoice = groupNames.get(i);
            choiceList.add(new FevChoiceListElement(groupNameChoice,i));
        }// end for each group
        return choiceList;
    }// end getChoiceListForGroup
    
    /**
     * List fields get only emptying and visibility. Other fields get all eleven operations in
     * constant order, narrowed to activity and visibility for action and stapled-file fields while
     * nothing is chosen. Once an operation is chosen, only its entry is returned, and an operation
     * missing from the list is logged as fatal.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForField(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();
        FevField masterFormField = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
        if (masterFormField.isListField()){
            choiceList.add(new FevChoiceListElement(new FevString("Empty the list"),FIELD_OPERATION_CLEAR_FIELD));
            choiceList.add(new FevChoiceListElement(new FevString("Set list visiblility"),FIELD_OPERATION_SET_VISIBILITY));
            return choiceList;
        }
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the activity"),FIELD_OPERATION_SET_ACTIVITY
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the label ink color"),FIELD_OPERATION_SET_LABEL_INK_COLOR
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the label underlining"),FIELD_OPERATION_SET_LABEL_UNDERLINED
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the label outlining"),FIELD_OPERATION_SET_LABEL_OUTLINED
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the field value"),FIELD_OPERATION_SET_VALUE
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Clear the field"),FIELD_OPERATION_CLEAR_FIELD
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the label font style"),FIELD_OPERATION_SET_FONT_STYLE
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set field visibility"),FIELD_OPERATION_SET_VISIBILITY
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Clear the field and set inactive"),FIELD_OPERATION_SET_INACTIVE_AND_CLEAR
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Clear the field and set invisible"),FIELD_OPERATION_SET_INVISIBLE_AND_CLEAR
        ));
        choiceList.add(new FevChoiceListElement(
            new FevString("Set the fill color"),FIELD_OPERATION_SET_FILL_COLOR
        ));
        // While unchosen, the listed field types receive the full list; a type not listed here is
        // logged as fatal.
        if (fieldPropertyOperation == -100){   // not yet chosen, so return a choice list appropriate to the field
            if (masterFormField.isDescription()){
                return choiceList;
            }else if (masterFormField.isQuantity()){
                return choiceList;
            }else if (masterFormField.isPatternText()){
                return choiceList;
            }else if (masterFormField.isFormRef()){
                return choiceList;
                
            }else if (masterFormField.isDate()){
                return choiceList;
            }else if (masterFormField.isTimestampField()){
                return choiceList; 
               
            }else if (masterFormField.isChoice()){
                return choiceList;
                
            }else if (masterFormField.isTextField()){
                return choiceList;
            }else if (masterFormField.isActionField()){
                ArrayList<FevChoiceListElement> actionFieldChoiceList = new ArrayList<FevChoiceListElement>();
                actionFieldChoiceList.add(new FevChoiceListElement(
                    new FevString("Set the activity"),FIELD_OPERATION_SET_ACTIVITY
                ));
                actionFieldChoiceList.add(new FevChoiceListElement(
                    new FevString("Set field visibility"),FIELD_OPERATION_SET_VISIBILITY
                ));
                return actionFieldChoiceList;
            }else if (masterFormField.isStapledFile()){
                ArrayList<FevChoiceListElement> actionFieldChoiceList = new ArrayList<FevChoiceListElement>();
                actionFieldChoiceList.add(new FevChoiceListElement(
                    new FevString("Set the activity"),FIELD_OPERATION_SET_ACTIVITY
                ));
                actionFieldChoiceList.add(new FevChoiceListElement(
                    new FevString("Set field visibility"),FIELD_OPERATION_SET_VISIBILITY
                ));
                return actionFieldChoiceList;
            
            }else{
                Log.fatal("Unexpected field type: %s",masterFormField.getClassName());
                return null;
            }// end if the field
        }else{  // an operation has been chosen, so return only it
                ArrayList<FevChoiceListElement> selectedChoiceList = new ArrayList<FevChoiceListElement>();
                for (FevChoiceListElement element : choiceList ){
                    int operation = element.getIndex();
                    if (operation == fieldPropertyOperation){
                        selectedChoiceList.add(element);
                        return selectedChoiceList;
                    }
                }
                Log.fatal("Operation not found in list: %d",fieldPropertyOperation);
                return null;
        }// end else
    }// end getChoiceListForField
    
    
    /**
     * With a chosen operation, a single entry whose index is -100 is returned, so clicking it
     * clears the choice and all four options appear.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForNoteOperation(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();
        if (noteOperation==-100){
            choiceList.add(new FevChoiceListElement(new FevString("replace"),NOTE_OPERATION_REPLACE));
            choiceList.add(new FevChoiceListElement(new FevString("prepend"),NOTE_OPERATION_PREPEND));
            choiceList.add(new FevChoiceListElement(new FevString("append"),NOTE_OPERATION_APPEND));
            choiceList.add(new FevChoiceListElement(new FevString("insert"),NOTE_OPERATION_INSERT));
        }else{
            switch (noteOperation){
                case NOTE_OPERATION_REPLACE :{                                        
                    choiceList.add(new FevChoiceListElement(new FevString("replace"),-100));
                    break;
                }
                case NOTE_OPERATION_PREPEND:{
                    choiceList.add(new FevChoiceListElement(new FevString("prepend"),-100));
                    break;
                
                }
                case NOTE_OPERATION_APPEND:{
                    choiceList.add(new FevChoiceListElement(new FevString("append"),-100));
                    break;
                
                }
                case NOTE_OPERATION_INSERT:{
                    choiceList.add(new FevChoiceListElement(new FevString("insert"),-100));
                    break;
                
                }
                
                default:{
                    Log.fatal("Unknown note operation: %d",noteOperation);
                    break;
                
                }
                
            }
        
        }// end else
        return choiceList;
    }// end getChoiceListForNoteOperation
    
    
    /**
     * With parts Area and Number and partIndex -100, the list is WHOLE FIELD (-1), Area (0) and
     * Number (1). After Number is chosen, only Number is shown, with index -100.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForParts(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> choiceList = new ArrayList<FevChoiceListElement>();
        ArrayList<FevString> partNames = getPartNames(parseContext);
           
        if (partIndex==-100){ // create all choices
            choiceList.add(new FevChoiceListElement(new FevString("WHOLE FIELD"),-1));
            for (int i = 0; i < partNames.size(); i++ ){
                FevString partName = partNames.get(i);
                choiceList.add(new FevChoiceListElement(partName,i));
            }// end for 
            
        }else if (partIndex==-1){
            choiceList.add(new FevChoiceListElement(new FevString("WHOLE FIELD"),-100));
        
        }else{
            choiceList.add(new FevChoiceListElement(partNames.get(partIndex),-100));
        
        }// end else
      
        return choiceList;
    }// end getChoiceListForParts
    
    /**
     * Part labels come in sub-component order, so position i in this list is the partIndex value
     * i.
     */
    private ArrayList<FevString> getPartNames(FevParseContext parseContext){
        FevField field = valueExpression.getTargetMasterFormField(parseContext);
        ArrayList<FevString> partNames = new ArrayList<FevString>();
        if (field instanceof FevPatternText){
           FevPatternText patternText = (FevPatternText)field;
           FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
           ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs = patternTextAncillaryData.getPatternTextInputSpecification().getSubComponentSpecs();
           for (FevPatternTextDataSubComponentSpecification subComponentSpecification : subComponentSpecs){
               FevString partName = subComponentSpecification.getSubComponentLabel();
               partNames.add(partName);
           } 
        }else if (field instanceof FevCode){
           FevCode code = (FevCode)field;
           FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
           ArrayList<FevCodeDataSubComponentSpecification> subComponentSpecs = codeAncillaryData.getCodeInputSpecification().getSubComponentSpecs();
           for (FevCodeDataSubComponentSpecification subComponentSpecification : subComponentSpecs){
               FevString partName = subComponentSpecification.getSubComponentLabel();
               partNames.add(partName);
           } 
        }else{
            Log.fatal("Expecting FevCode or FevPatternText. Found: %s. Field: %s",field.getClassName(),field.getLabel());
            return null;
        }
        
        return partNames;       
    }// end getPartNames
    
           
     
    
    
    /**
     * The fieldChooser branch filters the fields that may be targeted, and the fieldValueChooser
     * branch filters the fields whose value type fits the chosen target.
     */
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID){
        if (stateID.equalsIgnoreCase("fieldChooser")){
            if (field.isVoided()){
                return false;
            }else if (field.isTextField()){
                // Text fields are handled as multi-line text fields and are excluded when their
                // ancillary data does not allow data entry.
                FevMultiLineTextField multiLineTextField = (FevMultiLineTextField)field;
                FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData = 
                    multiLineTextField.getMultiLineTextFieldAncillaryData();
                if ( ! multiLineTextFieldAncillaryData.isDataEntryAllowed())
                    return false;
            }

            int indexOfFieldOwningThisProcedure = getIndexOfFieldOwningThisProcedure(parseContext);
            // A field procedure may not target its own field, but an action field stays selectable
            // even at that index.
            if ( indexOfFieldOwningThisProcedure >=0 && ! field.isActionField()){      // an action field can set others fields, or itself
                int index  = field.getIndexInForm();
                if ( index==indexOfFieldOwningThisProcedure        
                    )
                    return false; // field owning this procedure cannot have its properties set
            }
            // Code, definition and sequence-code fields, and the fixed system labels listed,
            // cannot be chosen as targets.
            if ( field.isCode() ||                          // automatic
                 field.isDefinitionField() ||               // automatic
                 field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL) ||   // automatic
                 field.isSequenceCodeField() ||             // automatic 
                 field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD) ||      // not yet handled
                 field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE) ||               // automatic
                 field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP) ||                   // automatic
                 field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR) ||                    // not apply
                 field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE)                     // nor this
               )
                return false;
            else
                return true;
        }else if (stateID.equalsIgnoreCase("fieldValueChooser")){
            if ( field.isVoided())
                return false;   
            else if (field.isFormRef()){
                // Form-reference sources are accepted before the target is checked at all.
                return true;   // whatever the value of the field, a reference value can be assigned to any FormRef field value.
            }else if ( ! fieldExpression.isCompletelyDefined(parseContext.getDBState())){
                return false; 
            }else {
                /* cannot assign a field to itself in the master form */
                FevField targetField  = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
        
                 // A field with the same label on a master form of the same form type counts as
                 // the target itself and is rejected.
                 if ( targetField.getLabel().equals(field.getLabel()) && 
                        targetField.getMasterForm().getFormType().equals( field.getMasterForm().getFormType () )
                    )
                    return false;
                
                // Definition sources must be complete and yield the target's result type and unit
                // dimension; the target-specific checks below are then tried in order, and only
                // the first one that applies decides.
                if (field.isDefinitionField()){
                    FevDefinitionField definitionField = (FevDefinitionField)field;
                    if (!definitionField.getDefinitionExpression().isCompletelyDefined(parseContext.getDBState()))
                       return false;
                    FevExpressionResultType expressionResultType = field.getExpressionResultType(parseContext.getDBState());
                    if (expressionResultType.isFormType()){ // a variable is going to be passed a form reference
                        return true;
                    }// end if expression is going to return a form reference
                    
                    FevExpressionResultType fieldExpressionResultType = fieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
                    
                    if (fieldExpressionResultType.getResultTypeConstant() != expressionResultType.getResultTypeConstant())
                        return false;
                    
                    if ((fieldExpressionResultType instanceof FevUnitValueExpressionResultType) && (expressionResultType instanceof FevUnitValueExpressionResultType) ){
                        FevUnitValueExpressionResultType fieldUnitValueExpressionResultType   = (FevUnitValueExpressionResultType)fieldExpressionResultType;
                        FevUnitValueExpressionResultType expressionUnitValueExpressionResultType = (FevUnitValueExpressionResultType)expressionResultType;
                        if ( fieldUnitValueExpressionResultType.getUnitDimension() != expressionUnitValueExpressionResultType.getUnitDimension()){ // apples to bananas
                            return false;
                        }// end different dimension units
                    }// end if quantity to quantity
                    if (targetField.isDate() && !(expressionResultType.isDateType() || expressionResultType.isTimestampType() ) ){
                        return false;
                    }else if (targetField.isTimestampField() && !(expressionResultType.isDateType() ||  expressionResultType.isTimestampType() ) ){
                        return false;
                    }else if (targetField.isFormRef() && !expressionResultType.isFormType() ){
                        return false;
                    }else if (targetField.isPatternText()){
                        FevPatternText patternText = (FevPatternText)targetField;
                        if ( ! expressionResultType.isPatternPartType()){
                            return false;
                        }else{
                            FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType)expressionResultType;
                            ArrayList<FevString> valueInternalMaskStrings = patternPartExpressionResultType.getEditSpec(parseContext.getDBState()).getInternalMaskStrings();
                            ArrayList<FevString> targetInternalMaskStrings = patternText.getEditSpec().getInternalMaskStrings();
                            // Pattern part values must have internal masks that, when joined,
                            // equal the target pattern text's masks exactly.
                            FevString valueMask  = FevString.concatAll(valueInternalMaskStrings);
                            FevString targetMask  = FevString.concatAll(targetInternalMaskStrings);
                            return valueMask.equals(targetMask);
                        }// end else instance is OK
                    }else if (targetField.isDescription() && !fieldExpressionResultType.isTextBlockType() ){
                        return false;
                    }else if (targetField.isTextField() && !fieldExpressionResultType.isTextBlockType()){
                        return false;
                    }else{
                        return true;
                    }// end if/else if order important
                     
                }else if (targetField.isDate() ){
                    return (field.isDate() || field.isTimestampField()) ;
                }else if (targetField.isTimestampField()){
                    return  (field.isDate() || field.isTimestampField());     
                }else if (field.isFormRef() ){
                    return true; // the field value will be tested when the variable is assigned 
                                 // so that user can pick any one of the forms.
                }else if (field.isQuantity ()){
                    FevExpressionResultType fieldExpressionResultType = fieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
                    if (!fieldExpressionResultType.isUnitValueType()){
                        return false;
                    }else{
                        FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)fieldExpressionResultType;
                        FevQuantity quantity = (FevQuantity)field;
                        int unitDimensionOfValue = quantity.getFevQuantityAncillaryData().getUnitValueInputSpecification().getUnitInputSpecification().getUnitDimension();
                        if (unitValueExpressionResultType.getUnitDimension() != unitDimensionOfValue){
                            return false;
                        }else{
                            return true;
                        }// end else not same types
                    }// end else a unit value 
                }else if (targetField.isDescription() && (field.isDescription() || field.isTextField() )){
                    return true;
                }else if (targetField.isTextField() && (field.isDescription() || field.isTextField() )){
                     return true;          
                }else if (field.isPatternText()){
                    FevPatternText patternText = (FevPatternText)field;
                    FevExpressionResultType fieldExpressionResultType = fieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
                    if (fieldExpressionResultType.isTextBlockType()){
                        return true;
                    }else if ( !    fieldExpressionResultType.isPatternPartType()){
                        return false;
                    }else{
                        FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType)fieldExpressionResultType;
                        ArrayList<FevString> valueInternalMaskStrings = patternPartExpressionResultType.getEditSpec(parseContext.getDBState()).getInternalMaskStrings();
                        ArrayList<FevString> targetInternalMaskStrings = patternText.getEditSpec().getInternalMaskStrings();
                        FevString valueMask  = FevString.concatAll(valueInternalMaskStrings);
                        FevString targetMask  = FevString.concatAll(targetInternalMaskStrings);
                        FevStringBuilder valueDataMaskStringBuilder = new FevStringBuilder();
                        FevEditSpec valueEditSpec = patternPartExpressionResultType.getEditSpec(parseContext.getDBState());
                        for (int i =0; i < valueMask.length(); i++){
                            FevChar valueMaskChar = valueMask.charAt(i);
                            if (valueEditSpec.isInternalMaskCharData(valueMaskChar))
                                valueDataMaskStringBuilder.append(valueMaskChar);
                        }
                        FevStringBuilder targetDataMaskStringBuilder = new FevStringBuilder();
                        FevEditSpec targetEditSpec =patternText.getEditSpec();
                        for (int i =0; i < targetMask.length(); i++){
                            FevChar targetMaskChar = targetMask.charAt(i);
                            if (targetEditSpec.isInternalMaskCharData(targetMaskChar))
                                targetDataMaskStringBuilder.append(targetMaskChar);
                        }
                        return valueDataMaskStringBuilder.toFevString().equals(targetDataMaskStringBuilder.toFevString());
                        
                    }// end else instance is OK     
                }else if (field.isCode()) {
                    FevExpressionResultType fieldExpressionResultType = fieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
                      if (fieldExpressionResultType.isTextBlockType()){
                        return true;
                    }else{
                        return false;
                    }// end else instance is not OK
                }else if (field.isActionField()) {
                    // Action fields are accepted as sources; any source type not handled above is
                    // rejected.
                    return true;                    
                }else{
                    return false;                
                }// end default case
            }// end else defined
        }else {
            Log.fatal("Unknown field chooser state ID: %s",stateID);
            return false; 
            
        }
    }// end isFieldAppropriateForChoosing
     
    
    

    
    
    /**
     * Returns the path each chooser is currently showing: the target's path or the value source's
     * path.
     */
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateObjectID){
        if (stateObjectID.equalsIgnoreCase("fieldChooser")){
             return fieldExpression.getMasterFormFieldPath();
        }else if (stateObjectID.equals("fieldValueChooser")){
            return valueExpression.getMasterFormFieldPath();
        }else{
            Log.fatal("Unknown field chooser state ID: %s",stateObjectID);
            return null;
        }
    } // end getCurrentMasterFormFieldPath
    
    
   /**
    * The expression path is updated even when the new path points at no field; only the remembered
    * previous path is kept from empty selections.
    */
   public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath){
       String stateID = fieldChooserStateObject.getID();
       if (stateID.equalsIgnoreCase("fieldChooser")){
           if (masterFormFieldPath.isPointingToAField())
               previousFieldChooserMasterFormFieldPath = masterFormFieldPath;
           
           fieldExpression.setMasterFormFieldPath(masterFormFieldPath);
        }else if (stateID.equalsIgnoreCase("fieldValueChooser")){
            if (masterFormFieldPath.isPointingToAField())
               previousFieldValueChooserMasterFormFieldPath = masterFormFieldPath;
           
           valueExpression.setMasterFormFieldPath(masterFormFieldPath);
        }else{
            Log.fatal("Unknown field chooser state ID: %s",stateID);
            return null;
        }
        handleMessages(parseContext.getDBState());
        return FevEditingMessages.NO_MESSAGE;
    }// end handleFieldSelectedClick
    
    
    /**
     * Returns null until the chooser has pointed at a real field at least once.
     */
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID){
        if (stateID.equalsIgnoreCase("fieldChooser"))
            return previousFieldChooserMasterFormFieldPath;
        else if (stateID.equalsIgnoreCase("fieldValueChooser"))
            return previousFieldValueChooserMasterFormFieldPath;        
        else{
            Log.fatal("Unknown ID for getting previous master form field path: %s",stateID);
            return null;
        }
    }// end getPreviousMasterFormFieldPath
    
    
    /**
     * Supplies the ~ownerFieldDescription~ placeholder used in the message texts, from the
     * containing procedure field.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName){
        if (proxyName.equalsIgnoreCase("~ownerFieldDescription~")){
            return getContainingProcedureField().getTextDescription();
        }
        Log.fatal("Unknown proxy name: %s",proxyName);
        return null;
    }// end getProxyFromLayoutableObject
    
    /**
     * Only the fill-color chooser has a color to report.
     */
    public FevColor getColor(FevParseContext parseContext,FevDIState diState){
       String stateID = diState.getID();
        if (stateID.equalsIgnoreCase("fillColorChooser")){
           return fillColor;
        }else{
            Log.fatal("Unknown color chooser state: %s",stateID);
            return null;
        }
    }// end getColor
    
    /**
     * A null color keeps the current fill; messages are not recomputed because a color never
     * affects them.
     */
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color){
        if(color !=null)
            fillColor = color;
        return FevEditingMessages.NO_MESSAGE;
    }// end handleColorSelectedClick
    
    
    /**
     * The edit spec for the chosen part comes from the pattern text field at partIndex.
     */
    private FevPatternTextEditSpec getPatternTextPartEditSpec(FevDBState dbState){
        FevField field = valueExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if (field instanceof FevPatternText){
            FevPatternText patternText = (FevPatternText)field;
            return patternText.getEditSpec(partIndex,dbState);
        }else{
            Log.fatal("Expecting FevPatternText. Found: %s",field.getClassName());
            return null;
        }
    }// end getPatternTextPartEditSpec
    
    /**
     * The masks for reference data entry of the code sub-component at partIndex are wrapped in a
     * new code edit spec.
     */
    private FevCodeEditSpec getCodePartEditSpec(FevDBState dbState){
        FevField field = valueExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if (field instanceof FevCode){
            FevCode code = (FevCode)field;
            FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
            FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getCodeInputSpecification();
            FevCodeDataSubComponentSpecification codeDataSubComponentSpecification 
                = codeInputSpecification.getCodeSubComponentSpecifications().get(partIndex);
            ArrayList<FevString> masks = codeDataSubComponentSpecification.getSubComponentMasksForReferenceDataEntry(dbState);
            return new FevCodeEditSpec(masks);
        }else{
            Log.fatal("Expecting FevCode. Found: %s",field.getClassName());
            return null;
        }
    }// end getCodePartEditSpec
    
    
    /**
     * Compared before calling super, so isBeingEdited still gives the old state: leaving edit mode
     * removes the errors and entering it computes them.
     */
    public void setBeingEdited(boolean beingEdited, FevDBState dbState){
        if ( ! beingEdited && isBeingEdited()){
            removeAllErrorMessages();
        }else if ( beingEdited && ! isBeingEdited() ){
            handleMessages(dbState);
        }
        super.setBeingEdited(beingEdited, dbState);
    }// end setBeingEdited
    
    /**
     * Every error is removed first, then at most one is set. For a field target the order of
     * checks is field, then operation, then value or part. For example, a set-value statement
     * whose value source is a pattern text field and whose partIndex is -100 gets
     * partIndexMustBeSet.
     */
    private void handleMessages(FevDBState dbState){
        removeAllErrorMessages();
        if ( targetFormElement == TARGET_FORM_ELEMENT_FIELD ){
            if (! fieldExpression.isPointingToAField()){
                setFieldMustBeChosenMessage();
            }else if (fieldPropertyOperation == -100 ){
                 setOperationMustBeChosenMessage();
            }else if (fieldPropertyOperation == FIELD_OPERATION_SET_VALUE){
                 // Choice targets need no value source, because choiceValue supplies the value.
                 if ( ! fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState).isChoice()
                     && ! valueExpression.isPointingToAField()){
                     setValueMustBeSetMessage();
                 }else if (valueExpression.isPointingToAField() 
                     && 
                     (valueExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState).isPatternText() ||
                       valueExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState).isCode()
                     ) 
                     &&
                     partIndex == -100

                 ){
                     setPartIndexMustBeSetMessage();                
                 }// end else if an unspecified part 
            }
        }else if (groupName.length() == 0){
           setBlockMustBeChosenMessage();
        }
    }// end handleMessages
    
    /**
     * Removes every kind of error so that handleMessages can start again from none.
     */
    private void removeAllErrorMessages(){
        removeFieldMustBeChosenMessage();
        removeValueMustBeSetMessage();
        removeOperationMustBeChosenMessage();
        removeBlockMustBeChosenMessage();
         removePartIndexMustBeSetMessage();
    }// end removeAllErrorMessages    
    
    private void setFieldMustBeChosenMessage(){
        // Each error id is a base constant plus this statement's unique id, so the matching remove
        // call builds the same sum and statements do not clear each other's messages.
        setErrorMessageAgainstField(getMessageLayoutID(),"fieldMustBeChosen",ERROR_ID_FIELD_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end setFieldMustBeChosenMessage
    
    private void setOperationMustBeChosenMessage(){
        setErrorMessageAgainstField(getMessageLayoutID(),"operationMustBeChosen",ERROR_ID_OPERATION_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end setOperationMustBeChosenMessage
    
    private void setBlockMustBeChosenMessage(){
        setErrorMessageAgainstField(getMessageLayoutID(),"blockMustBeChosen",ERROR_ID_BLOCK_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end setBlockMustBeChosenMessage
    
    
    private void removeFieldMustBeChosenMessage(){
        removeErrorMessageFromField(ERROR_ID_FIELD_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end removeFieldMustBeChosenMessage   
    
    private void removeBlockMustBeChosenMessage(){
        removeErrorMessageFromField(ERROR_ID_BLOCK_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end removeBlockMustBeChosenMessage   
    
    
   private void removeOperationMustBeChosenMessage(){
        removeErrorMessageFromField(ERROR_ID_OPERATION_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end removeOperationMustBeChosenMessage    
    
    private void setValueMustBeSetMessage(){
       setErrorMessageAgainstField(getMessageLayoutID(),"valueMustBeSet",ERROR_ID_VALUE_NOT_CHOSEN+getUniqueErrorMessageID());
    }// end setValueMustBeSetMessage
    
    private void removeValueMustBeSetMessage(){
        removeErrorMessageFromField(ERROR_ID_VALUE_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end removeValueMustBeSetMessage
    
    
    private void setPartIndexMustBeSetMessage(){
       setErrorMessageAgainstField(getMessageLayoutID(),"partIndexMustBeSet",ERROR_ID_PART_INDEX_NOT_CHOSEN+getUniqueErrorMessageID());
    }// end setPartIndexMustBeSetMessage
    
    private void removePartIndexMustBeSetMessage(){
        removeErrorMessageFromField(ERROR_ID_PART_INDEX_NOT_CHOSEN+getUniqueErrorMessageID());
    }//  end removePartIndexMustBeSetMessage
    
    
   
    

    /**
     * Distinct base ids, one per kind of error, each added to the statement's unique error message
     * id.
     */
    private static final int ERROR_ID_FIELD_NOT_CHOSEN       = 1;
    private static final int ERROR_ID_VALUE_NOT_CHOSEN       = 2;
    private static final int ERROR_ID_OPERATION_NOT_CHOSEN       = 3;
    private static final int ERROR_ID_BLOCK_NOT_CHOSEN       = 4;
    private static final int ERROR_ID_PART_INDEX_NOT_CHOSEN       = 5;
  
    
    /**
     * Message keys used by the error setters and getChoiceString; ~ownerFieldDescription~ is
     * filled in through getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:SetFieldPropertiesStatementMessages^"+
         "^view:messages^"+
         "^message:SetFieldPropertiesStatementDescription:Set the properties of a form element on a form^"+
         "^message:fieldMustBeChosen:The field must be chosen in set properties of a form element statement in ~ownerFieldDescription~.^"+
         "^message:blockMustBeChosen:The block must be chosen in set properties of a form element statement in ~ownerFieldDescription~.^"+
         "^message:partIndexMustBeSet:The part index must be set for a pattern text or code field in ~ownerFieldDescription~.^"+ 
         "^message:operationMustBeChosen:The operation must be chosen in set properties of a form element statement in ~ownerFieldDescription~.^"+
         "^message:valueMustBeSet:The value must be chosen in definition ~ownerFieldDescription~.^"+
          "^message:uncheckAllChoices:uncheck all choices^"+
        "^/view^"+
    "^/layout^";
    
    public static FevString getStaticMessageScript(){
        return new FevString(MESSAGE_SCRIPT);
    }// end getStaticMessageScript
    
    /**
     * Must match the layout name at the start of MESSAGE_SCRIPT, since every message lookup uses
     * this id.
     */
    public static String getMessageLayoutID(){
        return "SetFieldPropertiesStatementMessages";
    }// end getMessageLayoutID
    
    
   /**
    * Instances give the same shared description text as the static method.
    */
   public FevString getStatementDescription(){
        return getStaticStatementDescription();
    }
    /**
     * The text is looked up under the SetFieldPropertiesStatementDescription key of the message
     * layout.
     */
    public static FevString getStaticStatementDescription(){
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"SetFieldPropertiesStatementDescription");
    }// end getStaticStatementDescription  

}// end FevSetFieldProperties statement
