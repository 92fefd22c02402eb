/*
 * Gives the designer panel for a fiscal-year number field and adds only an accessor for that
 * field's ancillary data. Layout, choices and events are all inherited from the superclass.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearNumberAncillaryData;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevFiscalYearCodeAtomicFieldPanel extends FevAtomicFieldPanel
{
  public FevFiscalYearCodeAtomicFieldPanel(
      FevClerkedPanel parent, FevFiscalYearNumber fiscalYearNumber)
  {
    super(parent, fiscalYearNumber);
  }
  
  public FevFiscalYearNumberAncillaryData getFevFiscalYearCodeAncillaryData()
  {
    // Checks the field's type before the cast. A mismatch goes to Log.fatal, and if that returns,
    // the cast still throws ClassCastException.
    FevField field = getField();
    if (!(field instanceof FevFiscalYearNumber))
    {
      Log.fatal("FevFiscalYearCodeAtomicFieldPanel does not have a " + 
          "FevFiscalYearNumber field. It has: %s", field.getClass());
    }
    
    FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) field;
    return fiscalYearNumber.getFiscalYearCodeAncillaryData();
  }
  
}
