/*
 * Entity flavour of the central form-set display list. It hands its selection page, form stack
 * expression and description expression unchanged to FevCentralFormSetDisplayList, and its
 * getFormSet creates a FevEntityDataEntryFormSet at the requested position, tied to the owning
 * selection page.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;

public class FevEntityCentralFormSetDisplayList extends FevCentralFormSetDisplayList {

  public FevEntityCentralFormSetDisplayList(FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage, FevFormStackExpression contentsFormStack, FevTextBlockExpression contentsDescriptionExpression) {
    super(dataEntryFormSetSelectionPage, contentsFormStack, contentsDescriptionExpression);
  }

  /**
   * Builds a new form set on every call; this class keeps no reference to the sets it returns.
   */
  protected FevDataEntryFormSet getFormSet(FevPoint position) {
    return new FevEntityDataEntryFormSet(getOwnerSelectionPage(), position);
  }

} // end class FevEntityCentralFormSetDisplayList ...
