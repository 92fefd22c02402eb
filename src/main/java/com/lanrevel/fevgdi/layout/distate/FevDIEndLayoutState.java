/*
 * Marks the end of a layout in a parsed script. It accepts one or two attributes, stores neither,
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

public class FevDIEndLayoutState extends FevDIState
{

  // Constuctors
  
  public FevDIEndLayoutState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    // Type code for this unit kind, set after super so it replaces any base value.
    type = 151;
    // Cleared so the base treats this marker as unnamed.
    named = false;
  } // public FevDIEndLayoutState (FevLayoutable layoutableParent)

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // Accepted counts are 1 or 2; for example 0 fails this check and 3 fails the next one.
    if (numberAttributes < 1)
    {
      Log.fatal("Invalid end layout unit. Not engough attributes (%d). %s", numberAttributes, unitString);
    }
    // A second attribute is allowed but never read.
    if (numberAttributes > 2)
    {
      Log.fatal("Invalid end layout unit. Too many attributes (%d). %s", numberAttributes, unitString);
    }

  } // public void loadFromString (FevString unitString)

  /**
   * Unlike the group ends, reaching layout is not an error; it simply adds nothing.
   */
  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)

  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    Log.fatal("A FevDIEndLayoutState should never handle a click event.");
    // NO_MESSAGE is returned only if Log.fatal returns.
    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  
  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("A FevDIEndLayoutState should never handle an input event.");
    return null;
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIEndLayoutState extends FevDIState
