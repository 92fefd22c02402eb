/*
 * Lays out a choice whose text comes from the layoutable parent, and hands clicks on it back to
 * that parent. Layout asks the parent for the text by this state's ID, replaces proxies in it
 * using the layout's parse context, and adds a choice-styled panel. A click is snapped to the
 * nearest cell grid point of the panel and passed, with the panel's parse context, to the parent,
 * whose editing messages are returned.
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

public class FevDIDynamicChoiceState extends FevDIState
{

  // constructors

  public FevDIDynamicChoiceState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    type = 320;
  } // public FevDIDynamicChoiceState (FevLayoutable layoutableParent)


  // public methods

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // Only the count is checked; the choice text is not in the unit but fetched from the parent at
    // every layout.
    if (numberAttributes != 2)
    {
      Log.fatal("Invalid dynamic choice unit. Must be exactly 2 attributes. Found: %d. %s", numberAttributes, unitString);
    }
  } // public void loadFromString (FevString unitString)
  
  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    // Looked up by this state's ID, so the ID must be set before layout.
    FevString choiceText = getLayoutableParent().getDynamicChoiceTextFromLayoutableObject(fevDirectLayout.getParseContext(), getID());
    // Proxies are replaced at layout time with the current context, so the shown text can change
    // from one layout to the next.
    choiceText = replaceProxies(choiceText, fevDirectLayout.getParseContext());
    
    FevInputPanel inputPanel = new FevInputPanel(fevDirectLayout.getParentLayoutClerkedPanel(), fevDirectLayout.getParseContext(), this, choiceText);
    inputPanel.setCurrentLayoutCharacteristics(fevDirectLayout);
    inputPanel.setChoiceStyle();
    fevDirectLayout.add(inputPanel);
  } // public void specializedAddToLayout(FevDirectLayout fevDirectLayout)

  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk clerk)
  {
    // The parent gets the nearest cell grid point, not the raw click point.
    FevPoint chosenGridPoint = fevInputPanel.getClosestCellGridPoint(point);

    FevParseContext parseContext = fevInputPanel.getParseContext();

    // The parent decides what the choice does and which messages result; this state only forwards
    // the click.
    return getLayoutableParent().handleStateEventChoiceClick(parseContext, this, chosenGridPoint);
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk clerk)
  
  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    // Typed input is not expected here; it is reported as fatal and null is returned.
    Log.fatal("FevDIDynamicChoiceState objects should never be asked to handle an input event: %s", fevInputEvent);
    return null;
  } // public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIDynamicChoiceState extends FevDIState
