/*
 * Shows the director's name or salutation as read-only text in a layout. Parsing picks the text
 * once, from the format word in the third attribute and the director info of the running local
 * main, with a fixed name used when no local main exists. Layout places that text in a panel
 * styled by the current layout. Clicks do nothing and typed input is reported as fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDIDirectorState extends FevDIState
{

  // Data members

  private FevString displayText;
  
  
  // Constructors

  public FevDIDirectorState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    type = 317;
  } // public FevDIDirectorState (FevLayoutable layoutableParent)


  // public methods

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // Exactly three attributes; a unit with two or four is reported as fatal.
    if (numberAttributes != 3)
    {
      Log.fatal("Invalid Director unit. Must be exactly 3 attriubtes. Found: %d. %s", numberAttributes, unitString);
    }

    // Index 2 is the third attribute; matching below ignores case, so "Full Name" and "full name"
    // pick the same branch.
    String formatAtom = parsedScriptUnit.getAttribute(2).toString();

    if (FevLocalMain.getLocalMain() == null) // No local main: use a placeholder name
    {
      displayText = new FevString ("Robin");

      // Returning early skips the format checks, so an unknown format word is not reported when
      // there is no local main.
      return;
    }
    // Fetched once and shared by every branch below.
    FevDirectorInfo fevDirectorInfo = FevLocalMain.getLocalMain().getDirectorInfo();

    if (formatAtom.equalsIgnoreCase("full name"))
    {
      displayText = new FevString(fevDirectorInfo.getDirectorName());
    }
    else if (formatAtom.equalsIgnoreCase("first"))
    {
      displayText = new FevString(fevDirectorInfo.getDirectorName()); // uses the full name
    }
    else if (formatAtom.equalsIgnoreCase("initials"))
    {
      displayText = new FevString(fevDirectorInfo.getDirectorName()); // uses the full name
    }
    else if (formatAtom.equalsIgnoreCase("salutation"))
    {
      // The only branch that reads the salutation rather than the name.
      displayText = new FevString(fevDirectorInfo.getDirectorSalutation());
    }
    else
    {
      Log.fatal("Unknown format atom for director: %s", formatAtom);
    }

  } // public void loadFromString (FevString unitString)

  /**
   * Writes the inherited ID field directly, without going through parsing.
   */
  public void setID (String id) { ID = id;}
  
  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    // displayText is only set in loadFromString, so a change to the director info shows only after
    // the unit is loaded again.
    FevInputPanel newInputPanel = new FevInputPanel(fevDirectLayout.getParentLayoutClerkedPanel(), fevDirectLayout.getParseContext(), this, displayText);
    // Gives the text the styling the layout currently has in effect.
    newInputPanel.setCurrentLayoutCharacteristics(fevDirectLayout);
    fevDirectLayout.add(newInputPanel);
  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)
  
  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk clerk)
  {
    // Clicks are accepted and ignored, yielding no message.
    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk clerk)
  
  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("A Director state should never receive an input event.");
    return null;
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIDirectorState extends FevDIState
