/*
 * Gives the designer panel for a fiscal-year reference field and adds only an accessor for that
 * field's ancillary data, inheriting all layout and event handling.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearRefAncillaryData;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevFiscalYearRefAtomicFieldPanel extends FevAtomicFieldPanel
{
  public FevFiscalYearRefAtomicFieldPanel(
      FevClerkedPanel parent, FevFiscalYearRef fiscalYearRef)
  {
    super(parent, fiscalYearRef);
  }
  
  public FevFiscalYearRefAncillaryData getFevFiscalYearRefAncillaryData()
  {
    // Checks the field's type before casting. A mismatch is reported through Log.fatal, and if
    // that returns, the cast throws ClassCastException.
    FevField field = getField();
    if (!(field instanceof FevFiscalYearRef))
    {
      Log.fatal("FevFiscalYearRefAtomicFieldPanel does not have a " + 
          "FevFiscalYearRef field. It has: %s", field.getClass());
    }
    
    FevFiscalYearRef code = (FevFiscalYearRef) field;
    return code.getFiscalYearRefAncillaryData();
  }
}
