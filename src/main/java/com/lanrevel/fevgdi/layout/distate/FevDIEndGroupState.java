/*
 * Marks the end of a group in a parsed script. It accepts only a unit with exactly one attribute,
 * carries no name and has no panel. Layout, clicks and input each report a fatal error when
 * reached.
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

public class FevDIEndGroupState extends FevDIState
{


  // Constructors

  public FevDIEndGroupState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    // Type code for this unit kind, set after super so it replaces any base value.
    type = 153;
    // Cleared so the base treats this marker as unnamed.
    named = false;
  } // public FevDIEndGroupState (FevLayoutable layoutableParent)

  public void loadFromString(FevString unitString)
  {
    // Must run before the count check, since it fills parsedScriptUnit.
    super.loadFromString(unitString);
    
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // This marker takes no arguments; a unit with two attributes is reported as fatal.
    if (numberAttributes != 1)
    {
      Log.fatal("Invalid end group unit string. Should be exactly 1 attribute. Found: %d. %s", numberAttributes, unitString);
    }

  } // public void loadFromString (FevString unitString)

  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    // Layout is expected to handle the group end itself, never by calling this state.
    Log.fatal("An end group state is never laid out.");
  } // public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  
  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    Log.fatal("A FevDIEndGroupState should never handle a click event.");
    // NO_MESSAGE is returned only if Log.fatal returns.
    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  
  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("A FevDIEndGroupState should never handle an input event.");
    // Null is returned only if Log.fatal returns.
    return null;
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIEndGroupState extends FevDIState
