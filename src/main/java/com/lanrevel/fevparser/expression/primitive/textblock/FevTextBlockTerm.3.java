package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockLayoutInfo;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expression term that renders a field reference as a text block for reports and editing. It also
 * carries optional page number, run date, run time, current period and report name expressions.
 */
public class FevTextBlockTerm extends FevExpressionTerm
{
    private FevFieldExpression fieldExpression         = new FevFieldExpression(this);

    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec ;
    /**
     * Applied to the text block returned on the normal path of handleField.
     */
    private int                               inkColorIndex                   = 0;

    /**
     * Optional output producing expressions (alternatives to field expression).
     */
    private FevPageNumberExpression        pageNumberExpression;
    private FevCurrentDateExpression       reportRunDateExpression;
    private FevCurrentTimeExpression       reportRunTimeExpression;
    private FevCalendarExpression          reportCurrentPeriodExpression;
    private FevTextBlockExpression         reportNameExpression;

    /**
     * The columnIndex is relevant (i.e., >=0) when this expression is contained in a
     * report column clause. The columnUnit is the column display unit.
     * These variables are used when the field is a unit value
     */
    private int         columnIndex = -10000;
    /**
     * Display unit for a report column. Results in a column are converted to it unless it is the
     * user-entered control.
     */
    private FevUnit     columnUnit  = FevUnitDefinitions.useEntered;
    private int         justification = 0;
    private FevMutableFont font;

    /**
     * Get the text block to be printed or edited in the field described by formCode and fieldIndex.
     *
     * @param	executionContext 	The access point for information that may be
     *                              required to evaluate the reference (e.g., to access run time values
     *                              of subscripts).
     *
     * @return 	the text block, or a blank text block when the field reference cannot be resolved
     *
     */

    private FevTextBlock handleField(FevExecutionContext executionContext)
    {
        FevString       	label     				= FevString.SPACE;

        FevDBState      	dbState   				= executionContext.getDBState();
        FevTextBlock    	textBlock;
        FevDimension    	sizeInPixels;
        FevString       	space     				= new FevString(FevChar.SPACE);

        /***** Get the expression result (FevExpressionResult) *****/
        
        executionContext.setTextBlockTermReportFormatSpec(textBlockTermReportFormatSpec);

        // The report format spec is placed on the context only around this evaluate call and
        // cleared right after, so it shapes this field's result and nothing evaluated later with
        // the same context. Evaluating outside this set-and-clear pair loses the spec.
        FevExpressionResult                                             fieldExpressionResult = fieldExpression.evaluate(executionContext);

        executionContext.setTextBlockTermReportFormatSpec(null);

        /** If unit value the justification is right. **/

        if ( fieldExpressionResult instanceof FevUnitValueExpressionResult ) {
            // justification is a member, not a local. It is set to 1 here and never reset in this
            // method, so once a unit value result is seen it stays 1 on later calls.
            justification = 1;
        }

        /********** Get the field **********/

        /**
         * If it is a broken reference then return a blank text block.
         * The form name and form code fill the ~form name~ and ~form code~ proxies of the message.
         */

        FevField field = null;
        // Set only when the field resolves. A voided field prints its label and a voided message
        // instead of its value.
        boolean isVoided = false;
        boolean isBrokenReference = false;
        boolean isUnsetReference = false;

        // The result was already evaluated above. Here the same path is resolved to the field
        // itself, and a failure returns a blank block and records an editing message.
        try {
        	/** 
        	 * This fails with a reference exception when the path cannot be resolved to a field.
        	 **/
        	
            field = fieldExpression.evaluateToField(executionContext);

            isVoided =  field.getAncillaryData().isVoided();
               
        }
        catch ( FevReferenceException referenceException )  {
            FevString                                       formName;
            FevString                                       formCode;
            // The context form is cast to FevTopLevelDataEntryForm, so a context form of another
            // type throws ClassCastException here instead of producing a message.
            formName = ((FevTopLevelDataEntryForm) executionContext.getContextForm()).getFormName();
            formCode = executionContext.getContextFormCode();
            FevMasterForm masterForm = fieldExpression.getMasterFormFieldPath().getLastComponent().getMasterForm(dbState);

            int index = (fieldExpression.getMasterFormFieldPath().getLastComponent()).getIndex();

            /** The field index may be beyond the fields of the form **/

            if ( index < masterForm.getNumberFields() ) {
                // Only an index below the master form's field count gives a label. Otherwise label
                // keeps its initial FevString.SPACE.
                FevField reqField = masterForm.getFieldFromForm(index);
                label = reqField.getLabel();
            }
            
            textBlock = getTextBlockModelElement(dbState);

            sizeInPixels = textBlock.getSizeInPixels();

            // without a field label the field is reported as incomplete

            if ( label.length() == 0 ) {

                // An empty label gives the isIncompleteField message with only form name and form
                // code proxies. Any other label gives isBrokenReference, which also fills ~field
                // label~.
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                proxyMap.put(new FevString("~form name~"),formName);
                proxyMap.put(new FevString("~form code~"),formCode);
               
                executionContext.getContextForm();
                
                FevString isIncompleteFieldText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isIncompleteField",proxyMap);
                executionContext.addEditingMessages( new FevEditingMessages(isIncompleteFieldText) );
            } else {                  
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                	proxyMap.put(new FevString("~field label~"),label);
                	proxyMap.put(new FevString("~form name~"),formName);
                	proxyMap.put(new FevString("~form code~"),formCode);

                /*
                 * only replace the ~field label~, ~form name~ and ~form code~ proxies in messages
                 */

                FevString isBrokenReferenceMessageText =
                	FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isBrokenReference",proxyMap);
                executionContext.addEditingMessages( new FevEditingMessages(isBrokenReferenceMessageText) );
            }

            // The blank block keeps the model element's pixel size, so the layout slot does not
            // change when the reference is broken.
            return new FevTextBlock(space,sizeInPixels);
        }
        
        /***** Stapled files supply their own expression result */
        if (field != null && field.isStapledFile())
        {
            // The stapled file replaces the result evaluated above. The column conversion and text
            // block steps below use this result, formatted with the same spec.
            FevStapledFileField sff = (FevStapledFileField)field;
            fieldExpressionResult = sff.getExpressionResult(executionContext,textBlockTermReportFormatSpec);
        }
        
        /********** Finish processing a unit value by converting the result value if necessary **********/

        if ( columnIndex >= 0 ) {
            // A term in a column must yield a unit value result. The log is written before the
            // cast below, which fails for any other result type.
            if ( !(fieldExpressionResult instanceof FevUnitValueExpressionResult)) {
                Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s",fieldExpressionResult.getClassName());
            }
            /** Keep a record of the entry unit value in the case of columns **/
            FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult)fieldExpressionResult;

            FevUnitValue            columnEntry =  unitValueExpressionResult.getUnitValueResult();
            // The value is recorded for the column before any conversion below, so the column
            // record keeps the entered unit, not the column unit.
            executionContext.addColumnUnitValue(columnIndex,columnEntry);

            FevUnitValue            resultUnitValue = unitValueExpressionResult.getUnitValueResult();
            FevUnit                 resultUnit = resultUnitValue.getUnit();

            /** Convert to the column unit unless it already is that unit or the column keeps the entered unit **/

            if ( !columnUnit.equals(resultUnit) && !columnUnit.isUserEnteredControl() ) {

             
                // Conversion is skipped when the column unit already equals the result unit, or
                // when the column unit is the user-entered control.
                resultUnitValue = resultUnitValue.convert(columnUnit, executionContext);

                FevUnitValueExpressionResultType        resultUnitValueExpressionResultType = unitValueExpressionResult.getUnitValueExpressionResultType();
                FevUnitValueInputSpecification          resultUnitValueInputSpecification = resultUnitValueExpressionResultType.getUnitValueInputSpecification();

                FevUnitInputSpecification               unitInputSpecification = resultUnitValueInputSpecification.getUnitInputSpecification();

                /** Unit input spec restricted to the column unit **/

                ArrayList <FevUnit> units = new ArrayList<FevUnit>();
                // The result type is rebuilt so that its unit input spec lists only the column
                // unit. It keeps the old value spec and unit position, so the text block is
                // formatted in the converted unit.
                units.add(columnUnit);
                unitInputSpecification = new FevUnitInputSpecification(units,unitInputSpecification.getUnitPositionSpecification());

                /** New unit value input spec from old **/

                resultUnitValueInputSpecification = new FevUnitValueInputSpecification(resultUnitValueInputSpecification.getValueInputSpecification(), unitInputSpecification);

                /** New result type  to accompany computed result **/

                resultUnitValueExpressionResultType = new FevUnitValueExpressionResultType(resultUnitValueInputSpecification);

                unitValueExpressionResult = new FevUnitValueExpressionResult(resultUnitValueExpressionResultType, resultUnitValue);
                fieldExpressionResult = unitValueExpressionResult;
            }
        }

        /********** Get labels or bomb out **********/

       
        if ( fieldExpression.getMasterFormFieldPath().isPointingToGLDescription() ) {
        	// GL description and transaction date paths take fixed translated labels and skip the
        	// field-path checks below.
        	label = FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }
        else if ( fieldExpression.getMasterFormFieldPath().isPointingToTransactionDate() ) {
        	label = FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
        }     
        else {
        	FevMasterFormFieldPath fieldPath = 
        			fieldExpression.getMasterFormFieldPath();
        	// A path that does not point to a field ends here with a blank block of the model
        	// element's size and an isIncompleteField message.
        	if (!fieldPath.isPointingToAField())
        	{
        		label = FevString.EMPTY; 
                FevString formName = ((FevTopLevelDataEntryForm) executionContext.getContextForm()).getFormName();
                FevString formCode = executionContext.getContextFormCode();
                textBlock = getTextBlockModelElement(dbState);
                sizeInPixels = textBlock.getSizeInPixels();
               
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                	proxyMap.put(new FevString("~form name~"),formName);
                	proxyMap.put(new FevString("~form code~"),formCode);

                FevString isIncompleteFieldText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isIncompleteField", proxyMap);
                executionContext.addEditingMessages( new FevEditingMessages(isIncompleteFieldText) );

                return new FevTextBlock(space,sizeInPixels);
        	}
			FevField masterFormField = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(executionContext.getDBState());

			label = masterFormField.getLabel();
		}

        /********** Get the text block from the expression result **********/
        
        textBlock = fieldExpressionResult.getTextBlock(textBlockTermReportFormatSpec,this.font);


        /********** If field is voided, print a message **********/

        if ( isVoided ) {
            sizeInPixels = textBlock.getSizeInPixels();
            FevString isVoidedText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "isVoided");
            
            // The label shown for a voided field is recovered from the waste basket's
            // deleted-field label. The field's value is not printed, and the returned block is
            // sized like the value's block.
            FevString originalLabel = FevFieldWasteBasket.getOriginalFieldLabelFromDeletedFieldLabel(label);
            FevString sVoid = originalLabel.concat(FevChar.SPACE).concat("").concat(isVoidedText);
            
            // The voided message is added to the report metadata only when this term sits inside a
            // report field. The voided text is returned in either case.
            if ( isContainedInReportField() ) {
                FevEditingMessages editingMessages = new FevEditingMessages(sVoid);
                executionContext.getReportProductionMetaData().addEditingMessages(editingMessages);
            }

            return new FevTextBlock(sVoid,sizeInPixels);
        }

        /********** If this is an empty report column header block, don't print the label **********/

        if ( isContainedInReportLevelHeaderBlockClause() && columnIndex >= 0 && !fieldExpression.isPointingToAField() ) {
        	// A column header term with no field target prints a blank, keeping the width and
        	// height of the block it replaces.
        	textBlock = new FevTextBlock(space,textBlock.getSizeInPixels());
        }

        /********** If we have a note field, set variable height property **********/
        if ( field != null && field.isMultiLineText() ) {
            FevMultiLineTextField noteField = (FevMultiLineTextField)field;
            
            FevDimension noteFieldSize = noteField.getMultiLineTextFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState);
            FevDimension displaySpec = noteFieldSize;
            
            if (this.textBlockTermReportFormatSpec!=null) {
            	// A non-null spec on a note field is cast to the note spec. A spec of any other
            	// kind throws ClassCastException here. With no spec, the display spec falls back
            	// to the field's calculated size.
            	FevNoteTextBlockTermReportFormatSpec ntbTermRFS =  
            			(FevNoteTextBlockTermReportFormatSpec)this.textBlockTermReportFormatSpec;
            	
            	displaySpec = ntbTermRFS.getDisplaySpec();
            
            }

            int noteFieldHeight = noteFieldSize.getHeight();

            int noteFieldTextBlockHeight = textBlock.getSizeInPixels().getHeight();
            
            // The layout is replaced only when the field's calculated height is below the rendered
            // block's height. Variable height is set in either case.
            if ( noteFieldHeight < noteFieldTextBlockHeight ) {
                FevTextBlockLayoutInfo textBlockLayoutInfo = new FevTextBlockLayoutInfo(noteFieldSize, displaySpec);
                textBlock = (FevTextBlock)textBlock.getCopyWithUpdatedTextBlockLayoutInfo(textBlockLayoutInfo);
            }
            
            textBlock.setVariableHeight(true);
        }

        /********** If this is a description, set variable height property **********/

        if ( field != null && field.isDescription() && textBlockTermReportFormatSpec != null) {

            // Unlike the note branch, a description is resized only when a format spec is set. The
            // spec must then be a note spec, or the cast below fails.
            FevDescription descriptionField =  (FevDescription)field;
            FevNoteTextBlockTermReportFormatSpec descriptionTextTermReportFormatSpec =
            	(FevNoteTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
  
            FevDimension displaySpec = descriptionTextTermReportFormatSpec.getDisplaySpec();
            FevDimension descriptionFieldSize = descriptionField.getDescriptionAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState);

            int noteFieldHeight = descriptionFieldSize.getHeight();
            
            int noteFieldTextBlockHeight = textBlock.getSizeInPixels().getHeight();
            
            if ( noteFieldHeight < noteFieldTextBlockHeight ) {
                FevTextBlockLayoutInfo textBlockLayoutInfo = new FevTextBlockLayoutInfo(descriptionFieldSize, displaySpec);
                textBlock = (FevTextBlock)textBlock.getCopyWithUpdatedTextBlockLayoutInfo(textBlockLayoutInfo);
            }
            
            textBlock.setVariableHeight(true);
        }
        
        // The ink colour is applied only to the block returned here. The broken-reference,
        // incomplete-field and voided returns above do not get it.
        textBlock.setInkColorIndex(inkColorIndex);
        return textBlock;
    }

    /**
     * Forwards the new master form version to the field expression and to each optional expression
     * that is set.
     */
    @Override
    public void fixMasterFormVersions(long newMasterFormDatabaseVersion) {
        fieldExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        if ( pageNumberExpression != null ) {
            pageNumberExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportRunDateExpression != null ) {
            reportRunDateExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportRunTimeExpression != null ) {
            reportRunTimeExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportCurrentPeriodExpression != null ) {
            reportCurrentPeriodExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportNameExpression != null ) {
            reportNameExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
    }

    /********** Dependency tracing methods **********/

    @Override
    public boolean isDependentOn(FevString formCode, int fieldIndex, FevDBState dbState) {
        // True when the field expression or any optional expression that is set depends on the
        // given form field.
        if ( fieldExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
            return true;
        }

        if ( pageNumberExpression != null ) {
            if ( pageNumberExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportRunDateExpression != null ) {
            if ( reportRunDateExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportRunTimeExpression != null ) {
            if ( reportRunTimeExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportCurrentPeriodExpression != null ) {
            if ( reportCurrentPeriodExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportNameExpression != null ) {
            if ( reportNameExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns trace info for the first dependent expression found, checking the field expression
     * first, or null when none depends on the field.
     */
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formCode, int fieldIndex, FevDBState dbState) {
        if ( fieldExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
            return new FevParseTraceInfo(getDescription(),fieldExpression);

        } else if ( pageNumberExpression != null ) {
            if ( pageNumberExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),pageNumberExpression);
            }
        }
        if ( reportRunDateExpression != null ) {
            if ( reportRunDateExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportRunDateExpression);
            }
        }
        if ( reportRunTimeExpression != null ) {
            if ( reportRunTimeExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportRunTimeExpression);
            }
        }
        if ( reportCurrentPeriodExpression != null ) {
            if ( reportCurrentPeriodExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportCurrentPeriodExpression);
            }
        }
        if ( reportNameExpression != null ) {
            if ( reportNameExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                FevParseTraceInfo result = new FevParseTraceInfo(getDescription(),reportNameExpression);
                return result;
            }
        }

        return null;
    }

	/**
	 * Each format spec getter replaces the current spec with a new default one when it is null or
	 * of another kind. Asking for a different kind drops earlier settings, and the caller gets the
	 * live spec to modify.
	 */
	public FevDateTextBlockTermReportFormatSpec  getFieldDateFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
		}
		return (FevDateTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	public FevTimeTextBlockTermReportFormatSpec  getFieldTimeFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevTimeTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
		}
		return (FevTimeTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	public FevTimestampTextBlockTermReportFormatSpec  getFieldTimestampFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevTimestampTextBlockTermReportFormatSpec();
		}
		return (FevTimestampTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	public FevUnitValueTextBlockTermReportFormatSpec  getFieldUnitValueFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec ) ) {
			textBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec();
		}
		return (FevUnitValueTextBlockTermReportFormatSpec ) textBlockTermReportFormatSpec;
	}
	

	public FevImageTextBlockTermReportFormatSpec  getFieldImageFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec ) ) {
			textBlockTermReportFormatSpec = new FevImageTextBlockTermReportFormatSpec();
		}
		return (FevImageTextBlockTermReportFormatSpec ) textBlockTermReportFormatSpec;
	}
	
	/**
	 * Returns null unless the spec is a note spec. A note spec is replaced by a copy carrying this
	 * term's font, and that copy is returned.
	 */
	private FevNoteTextBlockTermReportFormatSpec   getFieldTextBlockModelFormatSpec(FevDBState dbState) {
        
	
		if ( textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec) {
			textBlockTermReportFormatSpec = 
				((FevNoteTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).
				getCopyWithUpdatedDisplayFont(this.font);
			return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;	
		}  
		return null;
		
	}

}
