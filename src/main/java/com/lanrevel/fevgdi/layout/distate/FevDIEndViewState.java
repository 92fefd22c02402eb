/*
 * Marks the end of a view in a parsed script. It accepts only a unit with exactly one attribute
 * and is unnamed. Adding it to a layout does nothing, while clicks and input are reported as
 * fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDIEndViewState extends FevDIState
{


  // Constructors

  public FevDIEndViewState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    // Type code for this unit kind, set after super so it replaces any base value.
    type = 152;
    // Cleared so the base treats this marker as unnamed.
    named = false;
  } // public FevDIEndViewState (FevLayoutable layoutableParent)

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // This marker takes no arguments; a unit with two attributes is reported as fatal.
    if (numberAttributes != 1)
    {
      Log.fatal("Invalid end view unit string. Should be exactly 1 attribute. Found: %d. %s", numberAttributes, unitString);
    }

  } // public void loadFromString (FevString unitString)

  /**
   * Reaching layout is not an error; this marker simply adds nothing.
   */
  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)
  
  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    Log.fatal("A FevDIEndViewState should never handle a click event.");
    // NO_MESSAGE is returned only if Log.fatal returns.
    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  
  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("A FevDIEndViewState should never handle an input event.");
    return null;
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIEndViewState extends FevDIState
