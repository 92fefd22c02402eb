/*
 * Contract for a selectable list: a table of contents for an execution context, a starting text
 * and code, an item height, closing, clearing editing messages, and updating the selection for a
 * machine state.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.text.FevString;

public interface FevListSelectable {
	
     public FevDisplayListTOC getTOC(FevExecutionContext fevExecutionContext);
     public FevStatefulText getStartingStatefulText();
    public void close();
    public void clearEditingMessages();
      public boolean updateSelectedValue(int incomingMachineState);
	  public int getItemHeightInPixels();
	  public FevString getStartingCode();
  
}
