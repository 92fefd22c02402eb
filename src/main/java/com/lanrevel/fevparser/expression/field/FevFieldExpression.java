/*
 * Resolves a path to a master-form field and turns it into the values, result types, text-box
 * models and unit lists that the expression parser and evaluator ask for. The single
 * masterFormFieldPath is the state almost every method reads: eval, evaluateToField and
 * getEditableField resolve it against an execution context's data, while the type and model
 * methods resolve it against a database state only. The editable flag gates clear and setValue,
 * which write back to the resolved field and then refresh its display. writeExpressionData and
 * readExpressionData must keep the same order: handle start marker, path, editable flag, handle
 * end marker.
 */
package com.lanrevel.fevparser.expression.field;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldExpression extends FevExpression   {

  private static final byte CURRENT_VERSION = 0;
  /**
   * Starts as an empty path, so a new expression reports isPointingToAField false until a real
   * path is set or read from a stream.
   */
  private FevMasterFormFieldPath masterFormFieldPath =  new FevMasterFormFieldPath();
  /**
   * Saved and restored with the path, and checked by clear and setValue before they change the
   * target field.
   */
  private boolean editable;

  /**
   * Every instance gets its version and handle here, and the handle is the marker value that
   * writeExpressionData and readExpressionData wrap this expression's data in.
   */
  public FevFieldExpression(FevParseElement parentParseElement)   {
    super(parentParseElement);
    setVersion(CURRENT_VERSION);
    handle = 1013;
  }

  /**
   * Chains to the other constructor first so version and handle are set before the default empty
   * path is replaced by the given one.
   */
  public FevFieldExpression(FevParseElement parentParseElement, FevMasterFormFieldPath masterFormFieldPath)   {
    this(parentParseElement);
    this.masterFormFieldPath = masterFormFieldPath;
  }

  @Override
  public void fixMasterFormVersions(long masterFormDBVersion)   {
    if ( masterFormFieldPath != null ) masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedMasterFormVersion(masterFormDBVersion);
  }

  @Override
  public boolean isDependentOn(FevString masterFormType, int fieldNumber, FevDBState dbState)   {
    if ( masterFormFieldPath != null ) return masterFormFieldPath.isDependentOn(masterFormType, fieldNumber, dbState);
    return false;
  }

  @Override
  public FevParseTraceInfo getDependentInfo(FevString masterFormType, int fieldNumber, FevDBState dbState)   {
    FevParseElement parseElement = masterFormFieldPath.getDependentParseElement(masterFormType, fieldNumber, dbState);
    FevString description = FevString.format("%s - field use", getDescription());
    return new FevParseTraceInfo(description, parseElement);
  }

  @Override
  public boolean isCompletelyDefined(FevDBState dbState)   {
    if (isPointingToAField()) return true;
    return false;
  }

  @Override
  public FevFieldExpression copy(FevParseElement parentParseElement) {
    FevFieldExpression copy = new FevFieldExpression(parentParseElement);
    copy.copyData(this);
    return copy;
  }

  public void copyData(FevFieldExpression source) {
    super.copyData(source);
    this.editable = source.editable;
    // Assigns the same path object, not a copy, so the source and the copy refer to one path
    // instance.
    this.masterFormFieldPath = source.masterFormFieldPath;
  }

  public boolean isPointingToAField()   {
    // Checks for null first so a cleared path reads as not pointing to a field instead of failing.
    return (masterFormFieldPath != null && masterFormFieldPath.isPointingToAField())? true: false;
  }

  public FevMasterFormFieldPath getMasterFormFieldPath()   {
    // The one accessor that never hands back null: a missing path is replaced by a new empty one,
    // which is kept.
    if ( masterFormFieldPath == null ) masterFormFieldPath = new FevMasterFormFieldPath();
    return masterFormFieldPath;
  }

  public void setMasterFormFieldPath(FevMasterFormFieldPath masterFormFieldPath)   {
    this.masterFormFieldPath = masterFormFieldPath;
  }
  @Override
  public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState)   {
    // Special fields have no master-form field to ask, so no default format is given for them.
    if ( masterFormFieldPath.isPointingToASpecialField() ) return null;
    return masterFormFieldPath.getTargetMasterFormField(dbState).getDefaultTextBlockTermReportFormatSpec(dbState);
  }

  public FevUnitValueInputSpecification getDefaultUnitValueInputSpecification(FevDBState dbState)   {
    return masterFormFieldPath.getTargetMasterFormField(dbState).getDefaultUnitValueInputSpecification(dbState);
  }

  public boolean isPointingToAChoiceItem()   {
    return masterFormFieldPath.isPointingToAChoiceItem();
  }

  @Override
  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException   {
    if ( isPointingToAChoiceItem() ) {
      int choiceItemIndex = masterFormFieldPath.getTargetChoiceItemIndex();
      FevField field = evaluateToField(executionContext);
      if ( !(field instanceof FevChoice))   {
        Log.fatal("Expecting FevChoice. Found: %s",field.getClassName());
      }
      FevChoice choiceField = (FevChoice)field;
      boolean resultBoolean;
      if ( choiceItemIndex == 99 )   { // 99 is the code used for none are chosen
        resultBoolean = choiceField.noneAreChosen();
      } else {
          resultBoolean = choiceField.isChosen(choiceItemIndex);
      }
      return new FevBooleanExpressionResult(new FevBooleanExpressionResultType(), resultBoolean);
    }
    // Fields of the organization form are read straight from the organization master form.
    if ( masterFormFieldPath.getNumberComponents() > 0 &&  masterFormFieldPath.getFormType().equals(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE) )   {
      int index = masterFormFieldPath.getLastComponent().getIndex();
      FevMasterForm organizationMasterForm = FevCommonMain.getCommonMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, executionContext.getDBState());
      FevField field = organizationMasterForm.getFieldFromForm(index);
      return field.getExpressionResult(executionContext);
    }
    return masterFormFieldPath.getExpressionResult(executionContext);
  }

  public FevField evaluateToField(FevExecutionContext executionContext)  throws FevReferenceException   {
    // Resolution errors are not caught here; FevReferenceException reaches the caller, and the
    // wrappers below turn it into false, null or an early return.
    return masterFormFieldPath.getTargetField(executionContext);
  }

  /**
   * Returns null in two cases: the reference cannot be resolved, or the result is not a unit-value
   * result.
   */
  public FevUnitValue getUnitValueResult(FevExecutionContext executionContext)   {
    FevExpressionResult expressionResult = null;
    try {
      expressionResult = eval(executionContext);
    } catch (FevReferenceException e) {
      return null;
    }
    if (expressionResult instanceof FevUnitValueExpressionResult)   {
      FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult) expressionResult;
      return unitValueExpressionResult.getUnitValueResult();
    }
    return null;
  }

  public boolean isUnitValueResult(FevDBState dbState)   {
    if ( !isPointingToAField() ) return false;
    FevField field = getTargetMasterFormField(dbState);
    return field.isUnitValue(dbState);
  }

  public int getUnitDimensionalityOfResult(FevDBState dbState)   {
    // -1 is returned when no field is targeted, before the master-form field is looked up.
    if ( !isPointingToAField() ) return -1;
    FevField field = getTargetMasterFormField(dbState);
    return field.getUnitDimensionality(dbState);
  }

  @Override
  public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState)   {
    if ( masterFormFieldPath.isPointingToGLDescription() ) {
      FevString modelText = FevLayoutScriptManager.getMessageText(FevMasterForm.getMessageLayoutID(),"GLPostingDescriptionDefaultText");
      return new FevTextBlockExpressionResultType(new FevTextBlock(modelText, new FevDimension(modelText.length()*10,20)));
    }
    if ( masterFormFieldPath.isPointingToTransactionDate() ) return new FevDateExpressionResultType();
    if ( masterFormFieldPath.isPointingToAChoiceItem() ) return new FevBooleanExpressionResultType();

    FevField field = masterFormFieldPath.getTargetMasterFormField(dbState);
    return field.getExpressionResultType(dbState);
  }

  @Override
  public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)   {
    if ( masterFormFieldPath.isPointingToGLDescription() ) {
      FevString modelText = FevLayoutScriptManager.getMessageText(FevMasterForm.getMessageLayoutID(),"GLPostingDescriptionDefaultText");
      return new FevTextBlock(modelText, new FevDimension(modelText.length()*10,20));
    }
    if ( masterFormFieldPath.isPointingToTransactionDate() ) {
      FevString modelText = FevLayoutScriptManager.getMessageText(FevDateField.getMessageLayoutID(),"DefaultInputFormat");
      return new FevTextBlock(modelText, new FevDimension(modelText.length()*10,20));
    }
    FevField masterFormField = masterFormFieldPath.getTargetMasterFormField(dbState);
    FevTextBlock textBlockModel = masterFormField.getTextBlockModel(textBlockTermReportFormatSpec, dbState);
    // A note format carries its own display spec, so the model is replaced by a copy sized to it
    // instead of keeping the field's own size.
    if ( textBlockTermReportFormatSpec != null && textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec ){
      FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = (FevNoteTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
      textBlockModel = textBlockModel.getCopyWithUpdatedSizeInPixels(noteTextBlockTermReportFormatSpec.getDisplaySpec());
    }
    // Descriptions and multi-line text can grow, so their model is marked as variable height
    // whatever spec was given.
    if (masterFormField.isDescription() || masterFormField.isMultiLineText() ) textBlockModel.setVariableHeight(true);
    return textBlockModel;
  }

  @Override
  public void writeExpressionData(FevOutputStream out)  throws  FevStreamException{
    // The handle markers around the data let the reader check that it is reading the data of this
    // kind of expression.
    out.writeHandleStartMarker(handle);
    masterFormFieldPath.write(out);
    out.writeBoolean(editable);
    out.writeHandleEndMarker(handle);
  }

  @Override
  public void readExpressionData(FevInputStream in)  throws  FevStreamException{
    // Mirrors the write order exactly; the path is rebuilt from the stream and replaces any path
    // already held.
    in.readHandleStartMarker(handle);
    masterFormFieldPath = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
    editable = in.readBoolean();
    in.readHandleEndMarker(handle);
  }

  public static FevFieldExpression constructFieldExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream in)  throws  FevStreamException{
    // Reads whatever expression comes next in the stream and requires it to be a field expression
    // before casting.
    FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement,in);
    if ( !(expression instanceof FevFieldExpression) ) {
      Log.fatal("Expecting FevFieldExpression. Found: %s",expression.getClass());
    }
    return (FevFieldExpression) expression;
  }

  public boolean isEditable()   {
    return editable;
  }

  public void setEditable(boolean editable)   {
    this.editable = editable;
  }

  /**
   * An unresolvable reference counts as not entered instead of throwing.
   */
  public boolean isEntered(FevExecutionContext executionContext)   {
    FevField field = null;
    try {
      field = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return false;
    }
    return field.isEntered();
  }

  /**
   * "Activated" here means the resolved field allows data entry; an unresolvable reference gives
   * false.
   */
  public boolean isActivated(FevExecutionContext executionContext)   {
    FevField field = null;
    try {
      field = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return false;
    }
    return field.isDataEntryAllowed();
  }

  public boolean hasData(FevExecutionContext executionContext)   {
    FevField field = null;
    try {
      field = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return false;
    }
    return field.hasData();
  }

  /**
   * Valid needs both an entered value and no editing messages on the field, so the field is
   * resolved twice, once inside isEntered and once here.
   */
  public boolean isValid(FevExecutionContext executionContext)   {
    if ( ! isEntered(executionContext) ) return false;
    FevField field = null;
    try {
      field = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return false;
    }
    return field.getEditingMessagesFromInstanceProperties() == null;
  }

  /**
   * Gives the field only when it belongs to the form being edited. From a sub-form, a path into
   * the top-level form is accepted when the field's form type equals the current form type or the
   * sub-form's main form type; the containing top-level form is then pushed as context so the path
   * resolves there.
   */
  public FevField getEditableField(FevExecutionContext executionContext)  throws  FevReferenceException {
    FevString fieldInFormType = masterFormFieldPath.getMasterFormContainingTargetField(executionContext.getDBState()).getFormType();
    FevString currentContextFormType = executionContext.getContextForm().getFormType();
    boolean isSubForm = executionContext.getContextForm().getMasterForm().isSubMasterForm();
    if ( isSubForm && masterFormFieldPath.isPointingToAFieldInTheTopLevelForm() )   {
      FevString mainFormType = FevListFieldAncillaryData.getMainMasterFormTypeFromSubMasterFormType(currentContextFormType);
      if ( fieldInFormType.equals(currentContextFormType) || mainFormType.equals(fieldInFormType) )  {
          FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) executionContext.getContextForm().getContainingTopLevelForm();
          Log.logIfContextDebugOn("++++Pushing form context %s to evaluate field expression to a field.", topLevelDataEntryForm.getFormType());
          executionContext.pushFormContext(topLevelDataEntryForm);
          // The finally block pops the pushed context even when evaluation throws, so the caller's
          // context stack is left as it was.
          try {
            return evaluateToField(executionContext);
          } finally {
            Log.logIfContextDebugOn("----Popping form context %s to evaluate field expression to a field.", topLevelDataEntryForm.getFormType());
            executionContext.popFormContext();
          }
      } else {
          Log.fatal("Field is not editable. Field expression points to a field in : %s . The current form is: %s",fieldInFormType,currentContextFormType);
          return null;
      }
    }
    // Outside that sub-form case the field must live in the current context form's own type.
    if ( fieldInFormType.equals(currentContextFormType) )  {
      return evaluateToField(executionContext);
    }
    Log.fatal("Field is not editable. Field expression points to a field in : %s . The current form is: %s",fieldInFormType,currentContextFormType);
    return null;
  }

  /**
   * Clearing requires the editable flag, and it resolves through getEditableField, so the
   * form-ownership rules there apply; an unresolvable reference makes it return without doing
   * anything.
   */
  public void clear(FevExecutionContext executionContext)  throws  FevProcedureExecutionException  {
    if ( ! isEditable() ) {
      Log.fatalProcedureErrorThrow("Attempt to clear %s. It is not editable.", this);
    }
    FevField field = null;
    try {
      field = getEditableField(executionContext);
    } catch (FevReferenceException e) {
      return;
    }
    // List fields clear themselves through their own clear method; other fields drop their data
    // and then redraw.
    if ( ! (field instanceof FevListField) ) {
      field.clearData();
      field.refreshGDI();
    } else   {
      FevListField fevListField = (FevListField) field;
      fevListField.clear();
    }
  }

  /**
   * An unresolvable reference skips the redraw without error.
   */
  public void refreshGDI(FevExecutionContext executionContext)   {
    FevField field = null;
    try {
      field = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return;
    }
    field.refreshGDI();
  }

  public boolean isPointingToASpecialField()   {
    return masterFormFieldPath.isPointingToASpecialField();
  }

  public FevExpressionResultType getTypeOfResult(FevParseContext parseContext)   {
    return getTypeOfResult(parseContext.getDBState());
  }

  /**
   * Asks the path for the target field's return type instead of running the special-case checks in
   * getTypeOfExpressionResult.
   */
  public FevExpressionResultType getTypeOfResult(FevDBState dbState)   {
    return  masterFormFieldPath.getExpressionReturnTypeOfTargetField(dbState);
  }

  public FevField getTargetMasterFormField(FevParseContext parseContext)   {
    return getTargetMasterFormField(parseContext.getDBState());
  }

  public FevField getTargetMasterFormField(FevDBState dbState)   {
    return  masterFormFieldPath.getTargetMasterFormField(dbState);
  }

  /**
   * Unlike clear, the target is found with evaluateToField, so no form-type check is made before
   * the value is written and the field is redrawn.
   */
  public void setValue(FevExecutionContext executionContext, FevFormElement value)   {
    if ( !isEditable() ) {
      Log.fatal("attempt to set the value on a non-editable field: ");
    }
    executionContext.getContextForm();
    FevField sourceField = null;
    try {
      sourceField = evaluateToField(executionContext);
    } catch (FevReferenceException e) {
      return;
    }
    sourceField.setValue(value);
    sourceField.refreshGDI();
  }

  @Override
  public FevString getLayoutScript()   {
    Log.fatal("Cannot get layout script for a field expression");
    return null;
  }

  @Override
  public FevString getDisplayDescription(FevDBState dbState)   {
    return masterFormFieldPath.getDisplayDescription();
  }


  /**
   * Whole bunch of quantity related methods:
   */

  // Note a FevDefinitionField can point to another quantity field.
  // So maybe instead of this uses a more generic name like  quantity related or unit value.

  private boolean isPointingToAQuantityField(FevParseContext parseContext)   {
    // Non-field paths are rejected before any master-form field is looked up.
    if ( !masterFormFieldPath.isPointingToAField() ) return false;
    FevField field = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
    return field.isQuantity();
  }

  /**
   * True for a definition field whose defining expression has a unit-value result type, so such a
   * field can stand in for a quantity.
   */
  private boolean isPointingToAUnitValueFieldValueDefinitionField(FevParseContext parseContext)   {
    if ( !masterFormFieldPath.isPointingToAField() ) return false;
    FevField field = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
    if ( field.isDefinitionField() )   {
      FevDefinitionField definitionField = (FevDefinitionField) field;
      FevExpressionResultType expressionResultType =
        definitionField.getDefinitionExpression().getTypeOfExpressionResult(parseContext.getDBState());
      return expressionResultType.isUnitValueType();
    }
    return false;
  }

  private boolean isPointingToAUnitValueField(FevParseContext parseContext)   {
    // The quantity test runs first; the definition-field test is only evaluated when the target is
    // not a quantity.
    return ( isPointingToAQuantityField(parseContext) || isPointingToAUnitValueFieldValueDefinitionField(parseContext) );
  }

  private FevFieldAncillaryData getAncillaryData(FevParseContext parseContext)   {
    return masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState()).getAncillaryData();
  }

  /**
   * Width is the longest unit symbol length; units "m" and "km" give 2, and an empty list gives 0.
   */
  public int getMaxWidthOfPossibleUnits(FevParseContext parseContext)   {
    int maxWidth = 0;
    ArrayList<FevUnit> units = getPossibleUnits(parseContext);
    for (FevUnit unit: units)   {
      maxWidth = Math.max(maxWidth, unit.getSymbol().length());
    }
    return maxWidth;
  }

  /**
   * Quantity fields take their units from their quantity ancillary data, while unit-value
   * definition fields take them from their result type; any other target falls through to the
   * fatal log and null.
   */
  public ArrayList<FevUnit> getPossibleUnits(FevParseContext parseContext)   {
    if ( isPointingToAQuantityField(parseContext) ) {
      FevFieldAncillaryData ancillaryData = getAncillaryData(parseContext);
      if ( !(ancillaryData instanceof FevQuantityAncillaryData))  {
        Log.fatal("Expecting FevQuantityAncillaryData. Found:%s",ancillaryData.getClassName());
      }
      FevQuantityAncillaryData quantityAncillaryData = (FevQuantityAncillaryData) ancillaryData;
      return quantityAncillaryData.getUnitComponentData().getUnits();
    } else if ( isPointingToAUnitValueFieldValueDefinitionField(parseContext) )   {
      FevField field = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
      FevDefinitionField definitionField = (FevDefinitionField) field;
      FevExpressionResultType expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
      // The cast relies on the check just made, which found a unit-value result type for the
      // definition expression.
      FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType) expressionResultType;
      return unitValueExpressionResultType.getUnits();
    }
    Log.fatal("Cannot call getMaxWidthOfPossibleUnits on a non unit value field. Field: %s",
      masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState()));
    return null;
  }


}
