/*
 * Holds a comment unit from a parsed script. Parsing requires exactly two attributes, keeps the
 * text of the second and marks the state invisible. The state is unnamed and has no panel, so
 * layout, clicks and input all report a fatal error instead of acting.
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

public class FevDICommentState extends FevDIState
{

  // Data members

  private FevString comment;
  
  
  // Constructors

  public FevDICommentState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    type = 318;
    // Cleared so the base treats this unit as having no name.
    named = false;
  } // public FevDICommentState (FevLayoutable layoutableParent)

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    // For example, a comment unit with one or three attributes is reported as fatal; only two
    // pass.
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    if (numberAttributes != 2)
    {
      Log.fatal("Invalid comment unit string. Should be exactly 2 attributes. Found: %d. %s", numberAttributes, unitString);
    }

    // Index 1 is zero-based, so this is the second of the two attributes.
    comment = parsedScriptUnit.getAttribute(1);

    // Set invisible because this state has no panel; reaching specializedAddToLayout is reported
    // as fatal.
    setVisible(false);
  } // public void loadFromString (FevString unitString)

  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    Log.fatal("A comment state is never laid out.");
  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)
  
  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    Log.fatal("A FevDICommentState should never handle a click event.");
    // NO_MESSAGE is returned only if Log.fatal returns.
    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)

  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("A FevDICommentState should never handle an input event.");
    return null;    
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDICommentState extends FevDIState
