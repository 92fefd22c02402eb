/*
 * Connects a period-number data component to its parent atomic field panel and attaches a
 * FevPeriodNumberComponentClerk when the panel is constructed. It gives typed access to the
 * component data and to the atomic field as a FevPeriodNumber. The single-line text layout, setup
 * and state-entry hooks from the base data component are all overridden here. Each of them only
 * logs a fatal message, so none of them builds a display or changes state for this component.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.calendar.FevPeriodNumberDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevPeriodNumberComponentClerk;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelDataComponentPeriodNumber extends FevAtomicFieldPanelDataComponent {

  public FevAtomicFieldPanelDataComponentPeriodNumber(FevAtomicFieldPanel parentAtomicFieldPanel,
                  FevPeriodNumberDataComponentData periodNumberDataComponentProperty) {
    super(parentAtomicFieldPanel, periodNumberDataComponentProperty);
    // The clerk is attached after the base constructor has run, so it receives this panel with the
    // base fields already set.
    setFevClerk(new FevPeriodNumberComponentClerk(this));
  }

  //===============================================================================================================================
  @Override
  protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid, int mode,
                                                           FevStatefulText statefulText) {
    // This component builds no single-line text display: the method logs a fatal message and
    // returns null.
    Log.fatal("Method createSingleLineTextLayout should not be called in class: FevAtomicFieldPanelDataComponentPeriodNumber");
    return null;
  }

  //===============================================================================================================================
  public FevPeriodNumberDataComponentData getPeriodCodeDataComponentData() {
    // The inherited component data's runtime type is checked before it is narrowed. A mismatch is
    // logged as fatal, with the class that was actually found.
    FevComponentData componentData = getComponentData();
    if(!(componentData instanceof FevPeriodNumberDataComponentData)) {
      Log.fatal("Expecting a FevPeriodNumberDataComponentData object. Got: %s", componentData.getClass());
    }
    return (FevPeriodNumberDataComponentData)componentData;
  }

  //===============================================================================================================================
  public FevPeriodNumber getPeriodNumber() {
    // This is an unchecked cast: if the atomic field is not a FevPeriodNumber, the cast throws a
    // ClassCastException.
    return (FevPeriodNumber)getAtomicField();
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryNoFocusState() {
    // This hook, like each of the other overridden hooks below, does nothing except log a fatal
    // message that names this class.
    Log.fatal("specializedEnterDataEntryNoFocusState cannot be called on FevAtomicFieldPanelDataComponentPeriodNumber ");
  }

  //===============================================================================================================================
  @Override
  protected void specializedSetup() {
    Log.fatal("specializedSetup cannot be called on FevAtomicFieldPanelDataComponentPeriodNumber ");
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryState() {
    Log.fatal("specializedEnterDataEntryState cannot be called on FevAtomicFieldPanelDataComponentPeriodNumber ");
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDisplayState() {
    Log.fatal("specializedEnterDisplayState cannot be called on FevAtomicFieldPanelDataComponentPeriodNumber ");
  }

}
