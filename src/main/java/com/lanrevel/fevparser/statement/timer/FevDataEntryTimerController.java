/*
 * Adds the time that has passed since a timer started to a time-based quantity field, one tick at
 * a time. The controller keeps a moving start time and, on each handleTick, takes whole elapsed
 * seconds and adds them to the field's value in seconds. It converts the sum back to the field's
 * own unit and rounds it to the field's decimal places. It then moves the start time forward only
 * by the seconds the rounded value absorbed, so time lost to rounding carries into later ticks.
 * After storing the value it refreshes the displayed component, runs the field's on-change
 * procedure and invalidates the panel's off-screen buffers, in that order.
 */
package com.lanrevel.fevparser.statement.timer;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
public class FevDataEntryTimerController extends FevObject {
/////////////////////////////////////////////////////////////////////////////////////////////////
private FevDataEntryForm          contextForm;
/**
 * Key built by FevTimerStatement.getTimerID; the panel uses it to find this controller again when
 * a stop statement deregisters it.
 */
private FevString                 uniqueID;
/**
 * Not a fixed start time: each tick advances it by the seconds already added to the field, so it
 * marks where not-yet-counted time begins.
 */
private long                      startTimeInMilliSeconds;
/**
 * Kept as a path, not a field, and resolved again against the form's execution context on every
 * tick.
 */
private FevMasterFormFieldPath    fieldPathToTargetForm;


/**
 * The start time is captured here, so the first tick measures from when the start statement ran.
 */
public FevDataEntryTimerController(FevDataEntryForm contextForm, FevString uniqueID, FevMasterFormFieldPath fieldPathToTargetForm)
{
this.contextForm = contextForm;
this.uniqueID = uniqueID;
this.fieldPathToTargetForm = fieldPathToTargetForm;
//-------------------------------------------
this.startTimeInMilliSeconds = System.currentTimeMillis();
} // end of FevDataEntryTimerController
      
public FevString getUniqueID()
{
return uniqueID;
}         
 
/**
 * Integer division of the millisecond gap truncates, e.g. 2999 ms gives 2 s; the leftover 999 ms
 * is not lost because the start time only moves by consumed seconds.
 */
public void handleTick()
{
FevExecutionContext executionContext = contextForm.getExecutionContext();
//----------------------------------------------------------------------
long currentTimeInMilliSeconds = System.currentTimeMillis();
//----------------------------------------------------------
long elapsedTimeInSeconds = (currentTimeInMilliSeconds- startTimeInMilliSeconds) / 1000;
//--------------------------------------------------------------------------------------
FevField field = null;
try
   {
   // If the path can't be resolved, the exception is logged through Log.fatal and field stays
   // null.
   field  = fieldPathToTargetForm.getTargetField(executionContext);
   }
catch(FevReferenceException exception)
   {
   Log.fatal("Target field should be on form: %s", fieldPathToTargetForm);
   }
//--------------------------------------------------------      
if (!(field instanceof FevQuantity))
	Log.fatal("Expecting a FevQuantity field to update with timer. Found: %s", field.getClassName());
//------------------------------------------------------------------------------
FevQuantity quantity = (FevQuantity) field;
FevUnitValue unitValue = quantity.getUnitValue();
//-----------------------------------------------

FevUnitValueInputSpecification unitValueInputSPecification = quantity.getQuantityAncillaryData().getUnitValueInputSpecification();
// Number of decimal places the field accepts; the summed value is rounded to it so the stored
// value matches the field's input format.
int scale = unitValueInputSPecification.getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
FevUnit unit = unitValue.getUnit();
// Dimension 4 is the same value FevTimerStatement's field chooser accepts, so only fields offered
// there pass this check.
if (unit.getUnitDimension() != 4)   // I.e. not time dependent quantity
	Log.fatal("Expecting a time based quantity. Found unit dimension: %s", FevUnit.getUnitDimensionName(unit.getUnitDimension()));
//--------------------------------------------------------------------------
FevUnitValue unitValueInSeconds = unitValue.convert(FevUnitDefinitions.timeSecond, executionContext);
FevValue valueInSeconds = unitValueInSeconds.getValue();
// The sum is done in seconds so elapsed time can be added whatever unit the field shows (minutes,
// hours, …).
FevValue updatedValueInSeconds = FevValue.sum(valueInSeconds, new FevValue(elapsedTimeInSeconds));
FevUnitValue updatedUnitValueInSeconds = new FevUnitValue(updatedValueInSeconds, FevUnitDefinitions.timeSecond);
FevUnitValue updatedUnitValue = updatedUnitValueInSeconds.convert(unit, executionContext);
FevUnitValue updatedAndRoundedUnitValue = updatedUnitValue.round(scale);
// Calculate how many seconds the rounded value actually represents:---------------------------------------------------------------
FevUnitValue updatedAndRoundedUnitValueInSeconds = updatedAndRoundedUnitValue.convert(FevUnitDefinitions.timeSecond, executionContext);
FevValue updatedAndRoundedValueInSeconds = updatedAndRoundedUnitValueInSeconds.getValue();
// Example: a minutes field with 0 decimals holds 5, and 70 s have passed: 300 + 70 = 370 s,
// converted is 6.1667 min, rounded to 6 min = 360 s, so 10 s are not consumed.
FevValue secondsNotConsumed = FevValue.difference(updatedValueInSeconds, updatedAndRoundedValueInSeconds);
int secondsNotConsumedInt = secondsNotConsumed.toIntValue();
// Continuing the example: 70 − 10 = 60 s consumed, so the start time moves 60000 ms and the 10 s
// left over are counted again on the next tick.
long secondsConsumed = elapsedTimeInSeconds - secondsNotConsumedInt;
startTimeInMilliSeconds += (secondsConsumed * 1000);
//--------------------------------------------------------------------------------------------------------------------------------------
quantity.setUnitValue(updatedAndRoundedUnitValue);
// Be careful, if the quantity is being displayed it is easy to forget to update the AtomicFieldPanelDataComponentQuantity:-------------
FevAtomicFieldPanelDataComponentQuantity atomicFieldPanelDataComponentQuantity = (FevAtomicFieldPanelDataComponentQuantity) quantity.getAtomicFieldPanel().getAtomicFieldPanelDataComponent();
// The component reads the stored value, so this must come after setUnitValue.
atomicFieldPanelDataComponentQuantity.refreshValue();
//----------------------------------------------------------------------------------------------------------------------------------------
quantity.executeOnChangeProcedure();
//----------------------------------------------------------
quantity.getAtomicFieldPanel().invalidateAllOffScreenBuffers();
//-------------------------------------------------------------
} // end of handleTick

} // end of FevDataEntryTimerController
