/*
 * Connects an accounting-period-reference data component to its parent atomic field panel and
 * attaches a FevPeriodRefComponentClerk when the panel is constructed. It gives typed access to
 * the component data and to the atomic field as a FevAccountingPeriodRef. The text layout, setup
 * and state-entry overrides build no display and change no state. They only write a fatal log
 * entry that names this class.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPeriodRefDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevPeriodRefComponentClerk;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelDataComponentPeriodRef extends FevAtomicFieldPanelDataComponent {

  public FevAtomicFieldPanelDataComponentPeriodRef(FevAtomicFieldPanel parentAtomicFieldPanel,
                                                   FevPeriodRefDataComponentData periodRefDataComponentProperty) {
    super(parentAtomicFieldPanel, periodRefDataComponentProperty);
    // The clerk is created only after the base constructor has stored the parent panel and the
    // component data, and it is given this panel.
    setFevClerk(new FevPeriodRefComponentClerk(this));
  }

  //===============================================================================================================================
  @Override
  protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid, int mode,
                                                           FevStatefulText statefulText) {
    // No single-line text layout exists for a period reference, so this logs a fatal message and
    // hands back null.
    Log.fatal("Method createSingleLineTextLayout should not be called in class: FevAtomicFieldPanelDataComponentPeriodRef");
    return null;
  }

  //===============================================================================================================================
  public FevPeriodRefDataComponentData getPeriodRefComponentData() {
    // Before narrowing, the runtime type of the inherited component data is checked. A wrong type
    // is logged as fatal with the class that was found.
    FevComponentData componentData = getComponentData();
    if(!(componentData instanceof FevPeriodRefDataComponentData)) {
      Log.fatal("Expecting a FevPeriodRefDataComponentData object. Got: %s", componentData.getClass());
    }
    return (FevPeriodRefDataComponentData)componentData;
  }

  //===============================================================================================================================
  public FevAccountingPeriodRef getPeriodRef() {
    // This is a plain cast with no type check. An atomic field of any other type makes it throw a
    // ClassCastException.
    return (FevAccountingPeriodRef)getAtomicField();
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryNoFocusState() {
    // This and each of the following overrides do nothing except report a fatal log message.
    Log.fatal("specializedEnterDataEntryNoFocusState cannot be called on FevAtomicFieldPanelDataComponentPeriodRef ");
  }

  //===============================================================================================================================
  @Override
  protected void specializedSetup() {
    Log.fatal("specializedSetup cannot be called on FevAtomicFieldPanelDataComponentPeriodRef ");
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryState() {
    Log.fatal("specializedEnterDataEntryState cannot be called on FevAtomicFieldPanelDataComponentPeriodRef ");
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDisplayState() {
    Log.fatal("specializedEnterDisplayState cannot be called on FevAtomicFieldPanelDataComponentPeriodRef ");
  }

}
