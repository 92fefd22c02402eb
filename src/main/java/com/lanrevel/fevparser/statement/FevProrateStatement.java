package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevArithmeticException;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Statement that spreads one amount over a stack of detail lines. Each line gets a share in
 * proportion to its own prorating value, and the shares are adjusted so they add up exactly to the
 * rounded amount.
 */
public class FevProrateStatement extends FevStatement {

  //the version of this statement set at construction
  private static final byte CURRENT_VERSION = 0;

  //the amount to be prorated
  private FevFieldExpression amountToBeProrated;

  //the detail lines to prorate over
  private FevFormStackExpression detailLinesToProrateOver;

  //the field in the detaill line on which proration will be done
  private FevFieldExpression prorationFieldInDetailLine;

  //the field in the detail line contatining the value on which we will prorate
  private FevFieldExpression proratingFieldInDetailLine;

  //the layout script for this statement
  private static final String LAYOUT_SCRIPT =
"^layout:ProrateStatement^"+

"^view:init^"+

"^group:marginGroup:indent;4:backgroundColor;transparent^"+

"\n\n"+

"PRORATION . \n\n"+

"Prorate the following : "+
"^fieldChooser:amountToBeProratedFieldChooser:references allowed:click here to set value to be prorated.^ "+

"\n\n"+

"OVER "+
"^formStackChooser:detailLineFormStackChooser:dependent and onform:select a stack of detail lines.^"+

"\n\n"+

"^group:formStackChosenGroup:update parse context^"+

"\n"+

"Prorate based on the value : "+
"^fieldChooser:proratingFieldFieldChooser:references allowed:click here to set value to prorate on.^ "+


"\n"+

"Proration value : "+
"^fieldChooser:prorationValueFieldChooser:references allowed:click here to set proration value.^ "+

"\n"+

"^/group^"+

"^/group^"+

"^/view^"+

"^/layout^";

  /**
   * The last real choice made in each chooser. They are updated only when a selection actually
   * points somewhere, so clearing a chooser does not lose them.
   */
  private FevMasterFormFieldPath previousAmountToBeProratedMasterFormFieldPath;
  private FevMasterFormFieldPath previousProratingFieldMasterFormFieldPath;
  private FevMasterFormFieldPath previousProrationValueMasterFormFieldPath;
  private FevMasterFormFormStackPath previousMasterFormFormStackPath;

  //---------------------------------------------Begin Messages

  private static final int ERROR_FORM_STACK_NOT_CHOSEN = 1;
  /**
   * The error IDs run 1 to 4 in a row. Each is added to getUniqueErrorMessageID(), so the set and
   * remove calls for one message must use the same sum.
   */
  private static final int ERROR_AMOUNT_NOT_CHOSEN = ERROR_FORM_STACK_NOT_CHOSEN + 1;
  private static final int ERROR_PRORATING_AMOUNT_NOT_CHOSEN = ERROR_AMOUNT_NOT_CHOSEN + 1;
  private static final int ERROR_PRORATION_AMOUNT_NOT_CHOSEN = ERROR_PRORATING_AMOUNT_NOT_CHOSEN + 1;

  //The message script associated with this field.
  private static final String MESSAGE_SCRIPT =
"^layout:ProrateStatementMessages^"+
"^view:messages^"+
"^message:ProrateStatementDescription:Prorate a value over detail lines.^"+
"^message:formStackMustBeChosen:The form stack of detail lines must be chosen.^"+
"^message:amountMustBeChosen:The amount to be prorated must be chosen.^"+
"^message:proratingAmountMustBeChosen:The prorating amount in the detail line must be chosen.^"+
"^message:prorationAmountMustBeChosen:The proration amount in the detail line must be chosen.^"+
"^/view^"+
"^/layout^";

  //++++++++++++++++++++++++++++++++++++++++++++At creation time

  /**
   * Constructor
   *@param statementElement the parent statement element for this statement
   */
  public FevProrateStatement(
     FevStatementElement statementElement) {

    //construct the super class
    super(statementElement);

    //set up the various characteritisics of the statement
    handle = 20022;
    // The handle is written as the start and end marker in writeStatementData. readStatementData
    // checks it, so it must stay the same for stored statements to load.
    setVersion(CURRENT_VERSION);

    //create the expression bits
    amountToBeProrated = new FevFieldExpression(this);
    // All four expressions are parented to this statement. Copy and read replace them with new
    // instances that have the same parent.
    detailLinesToProrateOver = new FevFormStackExpression(this);
    prorationFieldInDetailLine = new FevFieldExpression(this);
    proratingFieldInDetailLine = new FevFieldExpression(this);
  }

  /**
   * Fix the master form versions of the expressions of this statement.
   */
  public void fixMasterFormVersions(long masterFormDBVersion) {
    // All four expressions must be fixed, including the form stack one, or a stale version would
    // stay behind in one of them.
    amountToBeProrated.fixMasterFormVersions(masterFormDBVersion);
    detailLinesToProrateOver.fixMasterFormVersions(masterFormDBVersion);
    prorationFieldInDetailLine.fixMasterFormVersions(masterFormDBVersion);
    proratingFieldInDetailLine.fixMasterFormVersions(masterFormDBVersion);
  }

  /**
   * Return true if this stetement is dependent on the passed type and index.
   *@param formType the form type in question
   *@param fieldIndex the field index in question
   *@return the boolean value
   */
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
    // Any one of the four expressions making the statement dependent is enough. The checks run in
    // the same order as in getDependentInfo.
    if(amountToBeProrated.isDependentOn(formType, fieldIndex, dbState))
      return true;
    if(detailLinesToProrateOver.isDependentOn(formType, fieldIndex, dbState))
      return true;
    if(prorationFieldInDetailLine.isDependentOn(formType, fieldIndex, dbState))
      return true;
    if(proratingFieldInDetailLine.isDependentOn(formType, fieldIndex, dbState))
      return true;
    return false;
  }

  /**
   * Get the dependent info.
   *@param formType the form type in question
   *@param fieldIndex the field index in question
   *@return the trace info, null if not dependent
   */
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
    // Only the first matching expression is reported, in the same order as isDependentOn. A
    // statement that depends through several expressions is traced through the first one only.
    if(amountToBeProrated.isDependentOn(formType, fieldIndex, dbState))
      return new FevParseTraceInfo(getDescription(), amountToBeProrated);
    if(detailLinesToProrateOver.isDependentOn(formType, fieldIndex, dbState))
      return new FevParseTraceInfo(getDescription(), detailLinesToProrateOver);
    if(prorationFieldInDetailLine.isDependentOn(formType, fieldIndex, dbState))
      return new FevParseTraceInfo(getDescription(), prorationFieldInDetailLine);
    if(proratingFieldInDetailLine.isDependentOn(formType, fieldIndex, dbState))
      return new FevParseTraceInfo(getDescription(), proratingFieldInDetailLine);
    return null;
  }

  /**
   * Execute the prorate statement.
   *@param executionContext the execution context in which to execute this fev statement
   */
  public void execute(FevExecutionContext executionContext) {

    //get the form stack of detail lines
    FevFormStack formStack = detailLinesToProrateOver.evaluateAndReturnFormStack(executionContext);

    //if no detail lines, simply return
    if(formStack.size() == 0)
      return;

    //get the amount to be prorated
    FevUnitValue amountToBeProratedUnitValue = amountToBeProrated.getUnitValueResult(executionContext);
    FevUnit amountToBeProratedUnit = amountToBeProratedUnitValue.getUnit();
    FevValue amountToBeProratedValue = amountToBeProratedUnitValue.getValue();

    //handle errors
    if(amountToBeProratedUnitValue == null)
      Log.fatal("Amount to be prorated must be a unit value");

    //------------------------------------------begin round amount

    //get the number of decimal places for the value being prorated
    FevUnitValueExpressionResultType prorationFieldType = (FevUnitValueExpressionResultType)prorationFieldInDetailLine.getTypeOfExpressionResult(executionContext.getDBState());
    // The rounding precision comes from the target field's input specification. This keeps every
    // share and the total on the same decimal grid the target field can hold.
    int numberDigitsAfterDecimal = prorationFieldType.getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();

    //round the fractional component of the amount to be prorated to equal the number of display digits
    amountToBeProratedValue = amountToBeProratedValue.round(numberDigitsAfterDecimal, FevRoundingMethod.roundingMethodBankers);

    //------------------------------------------end round amount

    //------------------------------------------begin calculate the sum of the detail lines prorating units

    //iterate through each of the form containers
    FevUnitValue sumOfProratingUnits = new FevUnitValue(FevValue.VALUE_ZERO, amountToBeProratedUnitValue.getUnit());
    // First pass: sum the prorating values of all lines, converted into the amount's unit. The
    // result is the denominator for every share.
    Iterator<FevFormContainer> formContainerIt = formStack.iterator();
    while(formContainerIt.hasNext()) {

      //put this form container onto the stack
      FevFormContainer formContainer = formContainerIt.next();
      // Done before the line's context is pushed. The returned form is not used here.
      formContainer.getDataEntryForm();

      //execute this statement in the context of this detail line
      executionContext.pushFormContext(formContainer);
      // The form context is popped in finally so the context stack stays balanced even if
      // evaluating a line throws.
      try {

        //get the prorating unit value
        FevUnitValue proratingUnitValue = proratingFieldInDetailLine.getUnitValueResult(executionContext);

        //convert to the units of the amount to be prorated
        proratingUnitValue = proratingUnitValue.convert(amountToBeProratedUnit, executionContext);

        //handle errors
        if(proratingUnitValue == null)
          Log.fatal("Amount in detail line to base proration on must be a unit value.");

        //calculate the sum
        try {
          // plus keeps the unit of sumOfProratingUnits, which is the amount's unit. Every line was
          // converted to that unit beforehand, so the values add like for like.
          sumOfProratingUnits = sumOfProratingUnits.plus(proratingUnitValue, executionContext);
        }
        catch(FevArithmeticException fae) {
          // The exception is logged with its text. The running sum keeps its value from before the
          // failed addition.
          Log.fatal("Arithmetic exception (%s) thrown trying to add prorating amounts in deatail line.", fae);
        }
      }
      finally {
        // Pushes and pops are matched one for one inside this loop.
        executionContext.popFormContext();
      }
    }

    //if the sum of the prorating values is zero, return (otherwise there is a division by zero error)
    if(sumOfProratingUnits.isZero())
      return;

    //------------------------------------------end calculation of the sum of the detail lines prorating units

    //------------------------------------------begin calculation of the proration amounts that go into each detail line

    //keep track of the values that are set into each line
    ArrayList<FevUnitValue> prorationAmounts = new ArrayList<FevUnitValue>();

    //now build prorated values as new unit values
    formContainerIt = formStack.iterator();
    // Second pass: compute each line's share. prorationAmounts is filled in iteration order and
    // later read back by position with getFormContainer, so the iterator and getFormContainer must
    // agree on order.
    while(formContainerIt.hasNext()) {

      //put this form container onto the stack
      FevFormContainer formContainer = formContainerIt.next();

      //execute this statement in the context of this detail line
      executionContext.pushFormContext(formContainer);
      try {

        //get the prorating unit value
        FevUnitValue proratingUnitValue = proratingFieldInDetailLine.getUnitValueResult(executionContext);

        //convert to the units of the amount to be prorated
        proratingUnitValue = proratingUnitValue.convert(amountToBeProratedUnit, executionContext);

        //handle errors
        if(proratingUnitValue == null)
          Log.fatal("Amount in detail line to set to prorated amount must be a unit value.");

        //calculate the value to set as the prorated amount from this detail
        FevValue proratingValue = proratingUnitValue.getValue();
        // Share = line value / total * amount. For example, with an amount of 10.00 and three
        // lines of value 1, each fraction is 1/3 and each raw share is 3.333…
        FevValue proratingFraction = FevValue.quotient(proratingValue, sumOfProratingUnits.getValue());
        // The amount was already rounded above. The shares are therefore split from the same value
        // the adjustment step later compares against.
        FevValue proratedValue = FevValue.product(proratingFraction, amountToBeProratedValue);

        //round off the value
        proratedValue = proratedValue.round(numberDigitsAfterDecimal, FevRoundingMethod.roundingMethodBankers);

        //set the prorated value into the running list of prorated units
        proratingUnitValue = proratingUnitValue.copyWithNewValue(proratedValue);
        // copyWithNewValue keeps the converted unit of the line's prorating value, which is the
        // amount's unit, and replaces only the number.
        prorationAmounts.add(proratingUnitValue);
      }
      finally {
        executionContext.popFormContext();
      }
    }

    //------------------------------------------end calculation of proration amounts

    //------------------------------------------begin adjusting for rounding errors

    //check rounding errors, and adjust for rounding errors
    //calculate the sum of what is going into the prorating fields
    FevValue calculatedSum = FevValue.VALUE_ZERO;
    // Sum of the rounded shares. In the three-line example each share rounds to 3.33, so the sum
    // is 9.99 against an amount of 10.00.
    for(FevUnitValue prorationUnitValue : prorationAmounts) {
      calculatedSum = FevValue.sum(
        calculatedSum,
        prorationUnitValue.getValue());
    }

    //check for rounding errors
    if(!calculatedSum.equals(amountToBeProratedValue)) {

      //difference must be an integral number of display digits
      FevValue differenceFraction = FevValue.difference(amountToBeProratedValue, calculatedSum);
      // The magnitude gives the number of steps to apply. The sign of differenceFraction, checked
      // below, decides whether each step is added or subtracted.
      FevValue differenceFractionMagnitude = differenceFraction.abs();
      // Used as one step in the last kept decimal place. With two digits kept this is 0.01, so a
      // difference of 0.01 is one step.
      FevValue unitFraction = new FevValue(
        1,
        -numberDigitsAfterDecimal);

      //calculate the number of display digits making up the difference
      int discrepancyIntegralDisplayDigits =
        FevValue.quotient(
          differenceFractionMagnitude,
          unitFraction).toIntValue();

      //handle problems calculating the integral number of display digits making up the difference
      if(discrepancyIntegralDisplayDigits >= prorationAmounts.size())
        Log.fatal(
          "Round of errors (%d) is more than detail list size (%d)",
          discrepancyIntegralDisplayDigits,
          prorationAmounts.size());

      //set the adjustment and apply it to the bottom most, unset values
      FevValue adjustmentValue = unitFraction;
      // A negative difference means the shares add up to more than the amount, so each adjustment
      // step subtracts instead of adds.
      if(differenceFraction.isNegative())
        adjustmentValue = unitFraction.getValueWithToggledSign();

      //apply the adjustments to the required number of lines
      for(int index = 0; index < discrepancyIntegralDisplayDigits; index++) {

        //get the position to adjust
        int adjustmentPos = prorationAmounts.size() - 1 - index;
        // Steps are applied from the last line backwards, one step per line. In the example, the
        // last line goes from 3.33 to 3.34 and the total becomes 10.00.
        FevUnitValue adjustmentUnitValue = prorationAmounts.get(adjustmentPos);
        FevValue whatIsInThePosition = adjustmentUnitValue.getValue();

        //put the position back, adjusted by the difference
        whatIsInThePosition = FevValue.sum(
          whatIsInThePosition,
          adjustmentValue);
        // Each line's value is rebuilt with copyWithNewValue and stored back at the same index.
        // The position-to-line mapping is preserved for the final pass.
        adjustmentUnitValue = adjustmentUnitValue.copyWithNewValue(whatIsInThePosition);
        prorationAmounts.set(adjustmentPos, adjustmentUnitValue);
      }
    }

    //------------------------------------------end adjusting for rounding errors

    //------------------------------------------begin setting prorated amounts

    //now set the prorated values into each form container detail line
    for(int prorationAmountPos = 0; prorationAmountPos < prorationAmounts.size(); prorationAmountPos++) {

      //get the form and the amount to set into the form
      FevFormContainer formContainer = formStack.getFormContainer(prorationAmountPos);
      // The shares are indexed like the form stack positions from the second pass. Entry i is
      // written into the form container at position i.
      FevUnitValue prorationUnitValue = prorationAmounts.get(prorationAmountPos);

      //execute this statement in the context of this detail line
      executionContext.pushFormContext(formContainer);
      try {

        //get the field in which to place the value
        FevField field = null;
        try {
          // The field is resolved inside the pushed context, so it refers to this detail line's
          // copy of the proration field.
          field = prorationFieldInDetailLine.getEditableField(executionContext);
        }
        catch(FevReferenceException fre) {
          Log.fatal("Exception not handled " + fre);
        }

        //handle the quantities case now
        FevQuantity quantity = (FevQuantity)field;
        // The declared result type is paired with the value so the quantity receives a typed
        // expression result rather than a bare unit value.
        FevUnitValueExpressionResultType quantityType = (FevUnitValueExpressionResultType)prorationFieldInDetailLine.getTypeOfExpressionResult(executionContext.getDBState());
        FevUnitValueExpressionResult quantityValue = new FevUnitValueExpressionResult(quantityType, prorationUnitValue);

        //set the value into the quantity
        quantity.setValueFromExpressionResult(
          executionContext,
          quantityValue);

        //now execute any onchange procedures
        field.executeOnChangeProcedure();
      }
      finally {
        // The pop is in finally so a failure while setting one line's value does not leave that
        // line's context on the stack.
        executionContext.popFormContext();
      }
    }

    //------------------------------------------end setting prorated amounts
  }


  //+++++++++++++++++++++++++++++++++++Copy on paste

  /**
   * Copy method for parse trees; part of Fev Analogy.
   *@param parentParseElement the parent fev parse element for the statement
   */
  public FevProrateStatement copy(FevParseElement parentParseElement) {
    // The new statement starts with fresh expressions, which copyData then replaces with copies
    // parented to it. Changes to the copy do not touch this statement's expressions.
    FevProrateStatement proratePrefixExpression = new FevProrateStatement((FevStatementElement)parentParseElement);
    proratePrefixExpression.copyData(this);
    return proratePrefixExpression;
  }

  /**
   * Copy the data of the passed statement into this one.
   *@param proratePrefixExpression the one to copy
   */
  private void copyData(FevProrateStatement proratePrefixExpression) {

    //copy the statement data
    super.copyData(proratePrefixExpression);

    //copy the expressions
    amountToBeProrated = proratePrefixExpression.amountToBeProrated.copy(this);
    // The copy order here does not have to match the stream order, because each field is assigned
    // by name.
    prorationFieldInDetailLine = proratePrefixExpression.prorationFieldInDetailLine.copy(this);
    proratingFieldInDetailLine = proratePrefixExpression.proratingFieldInDetailLine.copy(this);
    detailLinesToProrateOver = proratePrefixExpression.detailLinesToProrateOver.copy(this);
  }

  //+++++++++++++++++++++++++++++++++++Serialization
  public void writeStatementData(FevOutputStream out) throws FevStreamException {

    //write out the handle
    out.writeHandleStartMarker(handle);

    //write out amount to be prorated
    amountToBeProrated.write(out);

    //write out the detail lines
    detailLinesToProrateOver.write(out);

    //write out the prorating field in the detail line
    proratingFieldInDetailLine.write(out);

    //write out the proration field in the detail line
    prorationFieldInDetailLine.write(out);

    //write the handle
    out.writeHandleEndMarker(handle);
  }
  /**
   * Fields must be read in exactly the order writeStatementData writes them: amount, detail lines,
   * prorating field, proration field. Any change must be made to both methods together.
   */
  public void readStatementData(FevInputStream in) throws FevStreamException {

    //read in the handle
    in.readHandleStartMarker(handle);

    //read in the amount to be prorated
    amountToBeProrated = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);

    //read in the detail lines
    detailLinesToProrateOver = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);

    //read in the prorating field
    proratingFieldInDetailLine = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);

    //read in the proration field
    prorationFieldInDetailLine = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);

    //read the handle
    in.readHandleEndMarker(handle);
  }


  //+++++++++++++++++++++++++++++++++DIObject Interface

  public static FevString getStaticLayoutScript() {
    // A new FevString is built on every call from the constant script.
    return new FevString(LAYOUT_SCRIPT);
  }

  public FevString getLayoutScript() {
    return getStaticLayoutScript();
  }

  /**
   * Get the visibility indicator for the passed group ID.  This is necessary so that objects can control if a group
   * is visible or not.
   *@param parseContext the parse context
   *@param groupID the group ID who visibility is being checked
   *@return visible indicator, true if visible, false otherwise
   */
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
    if(groupID.equalsIgnoreCase("marginGroup")) {
      return true;
    }
    else if(groupID.equalsIgnoreCase("formStackChosenGroup")) {
      // The group holding the two detail-line field choosers is shown only once a form stack is
      // chosen. Those choosers need that stack's form to pick fields from.
      return detailLinesToProrateOver.isPointingToAFormStack();
    }
    else
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  /**
   * Push the necessary state into the parse context.
   *@param stateID the state ID
   *@param parseContext the parse context into which the context is pushed
   */
  public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
    if(stateID.equalsIgnoreCase("formStackChosenGroup")) {
      // Inside formStackChosenGroup, field choosers see the chosen detail-line form stack. The
      // matching pop in popStateFromParseContext returns to the previous mark.
      parseContext.push(detailLinesToProrateOver.getMasterFormFormStackPath());
      return;
    }
    else {
      Log.fatal("Unknown state ID: %s", stateID);
    }
  }

  /**
   * Pop the necessary state from the parse context.
   *@param stateID the state ID
   *@param parseContext the parse context from which the context is popped
   */
  public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
    if(stateID.equalsIgnoreCase("formStackChosenGroup")) {
      // This must pair with the push above for the same state ID, or the parse context would be
      // left pointing at the detail-line stack.
      parseContext.popMasterFormStackToPreviousMark();
      return;
    }
    else {
      Log.fatal("Unknown state ID: %s", stateID);
    }
  }

  /**
   *@param parseContext the parse context
   *@param field the field being considered for choosing
   *@param stateID the state ID describing which field for choosing is being considered
   *@return true if the field is appropriate to be choosen for the fiven stateID, false otherwise
   */
  public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) {
    if(stateID.equalsIgnoreCase("amountToBeProratedFieldChooser")) {
      return field.isUnitValue(parseContext.getDBState());
    }
    else if(stateID.equalsIgnoreCase("prorationValueFieldChooser")) {
      // Only quantities are accepted here, because execute casts the target field to FevQuantity
      // and sets its value.
      if(!field.isQuantity())
        return false;
      // The target field must have the same unit dimensionality as the amount, so its unit is of
      // the same kind as the amount's.
      int amountToBeProratedDimensionality = amountToBeProrated.getUnitDimensionalityOfResult(parseContext.getDBState());
      return field.getUnitDimensionality(parseContext.getDBState()) == amountToBeProratedDimensionality;
    }
    else if(stateID.equalsIgnoreCase("proratingFieldFieldChooser")) {
      if(!field.isUnitValue(parseContext.getDBState()))
        return false;
      // The prorating field needs the same dimensionality as the amount, because execute converts
      // each line's value into the amount's unit before summing.
      int amountToBeProratedDimensionality = amountToBeProrated.getUnitDimensionalityOfResult(parseContext.getDBState());
      return field.getUnitDimensionality(parseContext.getDBState()) == amountToBeProratedDimensionality;
    }
    else {
      Log.fatal("Unknown ID for getting current master form field path: %s", stateID);
      return false;
    }
  }

  /**
   *@param parseContext the parse context
   *@param ID the id of the field chooser object in question
   */
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID) {
    if(ID.equalsIgnoreCase("amountToBeProratedFieldChooser")) {
      return amountToBeProrated.getMasterFormFieldPath();
    }
    else if(ID.equalsIgnoreCase("prorationValueFieldChooser")) {
      return prorationFieldInDetailLine.getMasterFormFieldPath();
    }
    else if(ID.equalsIgnoreCase("proratingFieldFieldChooser")) {
      return proratingFieldInDetailLine.getMasterFormFieldPath();
    }
    else {
      Log.fatal("Unknown ID for getting current master form field path: %s", ID);
      return null;
    }
  }

  /**
   *@param fieldChooserStateObject the DI object that data entered into
   *@param masterFormFieldPath the master form field path for the field selected
   */
  public FevEditingMessages handleFieldSelectedClick(
      FevParseContext parseContext,
      FevDIFieldChooserState fieldChooserStateObject,
      FevMasterFormFieldPath masterFormFieldPath) {

    //hook in the right expression based on the ID
    String ID = fieldChooserStateObject.getID();
    if(ID.equalsIgnoreCase("amountToBeProratedFieldChooser")) {
      amountToBeProrated.setMasterFormFieldPath(masterFormFieldPath);
      // The previous path is remembered only for real field selections, so a clearing click still
      // leaves the earlier choice available.
      if(masterFormFieldPath.isPointingToAField())
        previousAmountToBeProratedMasterFormFieldPath = masterFormFieldPath;
    }
    else if(ID.equalsIgnoreCase("proratingFieldFieldChooser")) {
      proratingFieldInDetailLine.setMasterFormFieldPath(masterFormFieldPath);
      if(masterFormFieldPath.isPointingToAField())
        previousProratingFieldMasterFormFieldPath = masterFormFieldPath;
    }
    else if(ID.equalsIgnoreCase("prorationValueFieldChooser")) {
      prorationFieldInDetailLine.setMasterFormFieldPath(masterFormFieldPath);
      if(masterFormFieldPath.isPointingToAField())
        previousProrationValueMasterFormFieldPath = masterFormFieldPath;
    }
    else {
      Log.fatal("Unknown ID for getting handling field selected master form field path: %s", ID);
      // For an unknown ID, handleMessages is not run.
      return null;
    }

    //handle messages
    handleMessages();

    //no message
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   *@param ID the field chooser object for which we are retrieving the master form filed path
   *@return the previous path, null if there is no previous path
   */
  public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String ID) {
    if(ID.equalsIgnoreCase("amountToBeProratedFieldChooser"))
      return previousAmountToBeProratedMasterFormFieldPath;
    else if(ID.equalsIgnoreCase("proratingFieldFieldChooser"))
      return previousProratingFieldMasterFormFieldPath;
    else if(ID.equalsIgnoreCase("prorationValueFieldChooser"))
      return previousProrationValueMasterFormFieldPath;
    else {
      Log.fatal("Unknown ID for getting previous master form field path: %s", ID);
      return null;
    }
  }

  /**
   *@param proxyName the name of the proxy whose value is needed
   *@return the proxy value
   */
  public FevString getProxyFromLayoutableObject(
  FevParseContext parseContext,
  String proxyName) {

    // The "~ownerFieldName~" proxy is filled with the label of the definition field containing
    // this statement. Other proxies fall through to the superclass.
    if(proxyName.equalsIgnoreCase("~ownerFieldName~")) {
      FevDefinitionField containingDefinitionField =
        getContainingDefinitionField();
      return containingDefinitionField.getLabel();
    }
    else
      return super.getProxyFromLayoutableObject(
        parseContext,
        proxyName);
  }

  /**
   *@param formStackChooserState the DI object that data entered into
   *@param masterFormFormStackPath the master form form stack path for the form stack selected
   */
  public FevEditingMessages handleFormStackSelectedClick(
      FevParseContext parseContext,
      FevDIFormStackChooserState formStackChooserState,
      FevMasterFormFormStackPath masterFormFormStackPath) {

    //hook in the right expression based on the ID
    String stateID = formStackChooserState.getID();
    if(stateID.equalsIgnoreCase("detailLineFormStackChooser")) {
      // A click while a stack is already chosen resets the expression to an empty one. A click
      // while none is chosen sets it to the clicked path.
      if(detailLinesToProrateOver.isPointingToAFormStack())
        detailLinesToProrateOver = new FevFormStackExpression(this);
      else
        detailLinesToProrateOver = new FevFormStackExpression(this, masterFormFormStackPath);
      // The previous path is remembered only when the click selected a stack.
      if(masterFormFormStackPath.isPointingToASelectedFormStack())
        previousMasterFormFormStackPath = masterFormFormStackPath;
    }
    else {
      Log.fatal("Unknown state ID: %s", stateID);
    }

    //handle messages
    handleMessages();

    //no message
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   *@param ID the field chooser object for which we are retrieving the master form path
   *@return the previous path, null if there is no previous path
   */
  public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
    // There is only one form stack chooser, so the ID is not checked.
    return previousMasterFormFormStackPath;
  }

  /**
   * Determine if the passed master form form stack path is appropriate for the state.
   *@param parseContext the parse context
   *@param stateID the field chooser object for which we are retrieving the master form path
   *@param masterFormFormStackPath the master form form stack path in question
   */
  public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateID, FevMasterFormFormStackPath masterFormFormStackPath) {

    if(stateID.equalsIgnoreCase("detailLineFormStackChooser")) {

      //get the detail line master form
      FevMasterForm detailLineMasterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());

      //get the header master form
      FevMasterForm masterForm = parseContext.getContextMasterForm();

      // Report, server, calendar, unset, currency, GL posting and organization forms are all
      // rejected before any structural check.
      FevString detailLineFormType = detailLineMasterForm.getFormType();

      //if we are handling a reports form type bail
      if(FevFormAndFieldCharacteristics.isReportsFormType(detailLineFormType))
        return false;

      //if we are handling a server form type bail
      if(FevFormAndFieldCharacteristics.isServerFormType(detailLineFormType))
        return false;

      //if we are handling a calendar type bail
      if(FevFormAndFieldCharacteristics.isCalendarFormType(detailLineFormType))
        return false;

      //handle special case of unset form
      if(detailLineFormType.equals(FevMasterForm.UNSET_FORM_NAME))
        return false;

      //if we are handling a currency then bail
      if(detailLineFormType.equals(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE))
        return false;

      //if we are handling a gl entry then bail
      if(detailLineFormType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
        return false;

      //if the members are organization forms, bail
      if(detailLineMasterForm.isOrganizationMasterForm())
        return false;

      //if we are the detail list form stack then return true!
      if(masterFormFormStackPath.isDetailListFormStack())
        return true;

      //if we are coming via reference, bail
      if(masterFormFormStackPath.isViaReference())
        return false;

      //if a definition field the form stack depends on is itself dependent on that field, bail
      ArrayList<FevDefinitionField> definitionFields = masterFormFormStackPath.getDefinitionFieldsDependedOn(parseContext.getDBState());
      // A stack is rejected if any definition field it depends on is itself dependent on that
      // field's own form type and index.
      Iterator<FevDefinitionField> definitionFieldIter = definitionFields.iterator();
      while(definitionFieldIter.hasNext()) {
        FevDefinitionField definitionField = definitionFieldIter.next();
        int definitionFieldIndexInForm = definitionField.getIndexInForm();
        FevString formType = definitionField.getMasterForm().getFormType();

        //if this field depends on this statement, bail now
        if(definitionField.getDefinitionExpression().isDependentOn(formType, definitionFieldIndexInForm, parseContext.getDBState())) {
          return false;
        }
      }

      //if this master form is not a subform, just return false
      if(!detailLineMasterForm.isSubMasterForm())
        return false;

      //iterate through the fields
      Iterator<FevListField> listFieldIter = masterForm.getListFields().iterator();
      // The sub form must be the member type of one of the context master form's list fields, so
      // the detail lines belong to the header being edited.
      while(listFieldIter.hasNext()) {
        FevListField listField = listFieldIter.next();

        //check for equality of type
        if(listField.getMemberFormType().equals(detailLineFormType)) {
          return true;
        }
      }

      //no matches
      return false;
    }
    else {
      Log.fatal("Unknown state ID: %s", stateID);
      return false;
    }
  }

  /**
   * This class can decide if top level form stack forms can show the chosen form stack.
   *@param parseContext the parse context
   *@param stateID the ID of the state that is alloed to show all top level forms
   */
  public boolean showTopLevelFormStackChoices(
      FevParseContext parseContext,
      String stateID) {

      //dont show top level sub-forms for this class
      return false;
  }

  /**
   *@param stateID the field chooser object for which we are retrieving the master form path
   *@return the current path
   */
  public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID) {
    if(stateID.equalsIgnoreCase("detailLineFormStackChooser")) {
      // This returns whatever the expression currently holds, which may be an empty path before
      // any choice is made.
      return detailLinesToProrateOver.getMasterFormFormStackPath();
    }
    else {
      Log.fatal("Unknown stateID: %s", stateID);
      return null;
    }
  }


  /**
   * This method is provided to allow certain statements to constrain statement choices when the statements editor launched.
   *@param parseContext the parse context
   *@param statementHandle the handle of the statement being considered.
   *@return true if the statement is an appropriate choice, false otherwise
   */
  public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle) {

    //bail if the master form is a sub master form
    FevMasterForm masterForm = parseContext.getContextMasterForm();
    // The statement is not offered while editing a sub master form. It works from the header over
    // that header's detail lines.
    if(masterForm.isSubMasterForm())
      return false;

    //handle rest of methods
    return super.isStatementHandleAppropriate(parseContext, statementHandle);
  }

  /**
   * Set the being edited property for this statement.
   *@param beingEdited the being edited flag
   *@param dbState the database state
   */
  public void setBeingEdited(boolean beingEdited, FevDBState dbState) {

    //if not being edited but was being edited then remove all messages
    if(!beingEdited && isBeingEdited())
      removeAllMessages();

    //if being edited but was not being edited then add all messages
    else if(beingEdited && !isBeingEdited()) {
      // This runs before super.setBeingEdited, so the check above still sees the old editing
      // state.
      handleMessages();
    }

    //handle the rest of the method
    super.setBeingEdited(beingEdited, dbState);
  }

  /**
   * Set or unset message depending on the state of the statement
   */
  private void handleMessages() {
    // Everything is cleared first so each check below only adds messages. A condition that has
    // since been satisfied leaves no message behind.
    removeAllMessages();

    //handle form stack expression not set
    if(!detailLinesToProrateOver.isPointingToAFormStack())
      setFormStackMustBeChosenMessage();

    //handle amount to be prorated expression not set
    if(!amountToBeProrated.isPointingToAField())
      setAmountMustBeChosenMessage();

    //handle prorating field in detail line expression not set
    if(!proratingFieldInDetailLine.isPointingToAField())
      setProratingAmountMustBeChosenMessage();

    //handle proration field in detail line expression not set
    if(!prorationFieldInDetailLine.isPointingToAField())
      setProrationAmountMustBeChosenMessage();
  }

  /**
   * Is this script component ready for use?
   *@retrun true if this script component ready for use, false otherwise
   */
  public boolean isCompletelyDefined(FevDBState dbState) {

    //handle form stack expression not set
    if(!detailLinesToProrateOver.isPointingToAFormStack())
      return false;

    //handle amount to be prorated expression not set
    if(!amountToBeProrated.isPointingToAField())
      return false;

    //handle prorating field in detail line expression not set
    if(!proratingFieldInDetailLine.isPointingToAField())
      return false;

    //handle proration field in detail line expression not set
    if(!prorationFieldInDetailLine.isPointingToAField())
      return false;

    //no problems
    return true;
  }

  /**
   * Remove all messages.
   */
  private void removeAllMessages() {
    // All four IDs are removed without checking whether each was set.
    removeFormStackMustBeChosenMessage();
    removeAmountMustBeChosenMessage();
    removeProratingAmountMustBeChosenMessage();
    removeProrationAmountMustBeChosenMessage();
  }

  /**
   * Set the form stack not set message
   */
  private void setFormStackMustBeChosenMessage() {
    // "formStackMustBeChosen" must match a message name in MESSAGE_SCRIPT under the layout ID
    // returned by getMessageLayoutID.
    setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeChosen", ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Remove the form stack not set message
   */
  private void removeFormStackMustBeChosenMessage() {
    removeErrorMessageFromField(ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Set the amount not set message
   */
  private void setAmountMustBeChosenMessage() {
    setErrorMessageAgainstField(getMessageLayoutID(), "amountMustBeChosen", ERROR_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Remove the amount not set message
   */
  private void removeAmountMustBeChosenMessage() {
    removeErrorMessageFromField(ERROR_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Set the prorating amount not set message
   */
  private void setProratingAmountMustBeChosenMessage() {
    setErrorMessageAgainstField(getMessageLayoutID(), "proratingAmountMustBeChosen", ERROR_PRORATING_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Remove the prorating amount not set message
   */
  private void removeProratingAmountMustBeChosenMessage() {
    removeErrorMessageFromField(ERROR_PRORATING_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Set the proration amount not set message
   */
  private void setProrationAmountMustBeChosenMessage() {
    setErrorMessageAgainstField(getMessageLayoutID(), "prorationAmountMustBeChosen", ERROR_PRORATION_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Remove the proration amount not set message
   */
  private void removeProrationAmountMustBeChosenMessage() {
    removeErrorMessageFromField(ERROR_PRORATION_AMOUNT_NOT_CHOSEN + getUniqueErrorMessageID());
  }

  /**
   * Get the i18n message script for the class.
   *@return the message script
   */
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Get the layout ID for the message script.
   */
  public static String getMessageLayoutID() {
    // This must match the layout name in MESSAGE_SCRIPT, or the message lookups in
    // getStaticStatementDescription and the set calls will not find their text.
    return "ProrateStatementMessages";
  }

  /**
   * Get the statement description; part of Fev Analogy.
   *@return the statement description
   */
  public FevString getStatementDescription() {
    return getStaticStatementDescription();
  }

  /**
   * Get the static statement description.
   */
  public static FevString getStaticStatementDescription() {
    // The description is looked up from the message script, not held as a constant string.
    return FevLayoutScriptManager.getMessageText(
      FevProrateStatement.getMessageLayoutID(),
      "ProrateStatementDescription");
  }
}
