/*
 * Transaction flavour of the central form-set display list. It passes its page and both
 * expressions straight to FevCentralFormSetDisplayList, and its getFormSet produces transaction
 * data-entry form sets in place of the base class's choice.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevTransactionDataEntryFormSet;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;

public class FevTransactionCentralFormSetDisplayList extends FevCentralFormSetDisplayList {

  public FevTransactionCentralFormSetDisplayList(FevDataEntryFormSetSelectionPage ownerPanel, FevFormStackExpression contentsFormStackExpression, FevTextBlockExpression contentsDescriptionExpression) {
    super(ownerPanel, contentsFormStackExpression, contentsDescriptionExpression);
  }

  /**
   * Creates a fresh FevTransactionDataEntryFormSet at the given position on each call, owned by
   * the selection page held in the base class.
   */
  @Override
  protected FevDataEntryFormSet getFormSet(FevPoint position) {
    return new FevTransactionDataEntryFormSet(getOwnerSelectionPage(), position);
  }

} // end class FevTransactionCentralFormSetDisplayList ...
