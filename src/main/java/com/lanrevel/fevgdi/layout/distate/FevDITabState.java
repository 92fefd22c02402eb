/*
 * Parses a tab-stop unit and applies it to a direct layout. Attribute 1 is either an integer stop
 * or "dynamic". An optional attribute 2 must be "noIndent". Laying out asks the parent for the
 * stop when dynamic, then sets it on the layout with or without indent. This state rejects all
 * click and input events.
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

/**
 * A FevDITabState is used to set a tab stop in a FevDirectLayout
 *
 */
public class FevDITabState extends FevDIState {
  /**
   * Compared case-insensitively against attribute 2.
   */
  private static final String NO_INDENT = "noIndent";

  /**
   * Holds the parsed integer; in dynamic mode each layout pass overwrites it with the parent's
   * value.
   */
  private int tabStop;
  private boolean noIndent = false;
  private boolean dynamic = false;

  // ====================================================================================================
  public FevDITabState(FevLayoutable layoutableParent) {
    super(layoutableParent);

    type = 325;
    named = false;
  }

  // ====================================================================================================
  public void loadFromString (FevString unitString) {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();

    if (numberAttributes != 2 && numberAttributes != 3) {
      Log.fatal("Invalid tab unit. Should have either  2 or 3 attributes. Found: %d. %s", numberAttributes, unitString);
    }

    String tabString = parsedScriptUnit.getAttribute(1).toString();
    try {
      // A non-numeric attribute is then checked for "dynamic": "40" gives tabStop 40, while
      // "Dynamic" sets dynamic and leaves tabStop at 0 until layout.
      tabStop = Integer.parseInt(tabString);
    } catch (NumberFormatException e) {
      if (tabString.equalsIgnoreCase("dynamic")) {
        dynamic = true;
      } else {
        Log.fatal("Invalid indent: %s", unitString);
      }
    }

    if (numberAttributes == 3) {
      String modifier = parsedScriptUnit.getAttribute(2).toString();
      if (modifier.equalsIgnoreCase(NO_INDENT)) {
        noIndent = true;
      } else {
        Log.fatal("Unknown modifier on tab: %s", modifier);
      }
    }
  }

  // ====================================================================================================
  public void specializedAddToLayout(FevDirectLayout layout) {
    if (dynamic) {
      // Asked again on every layout pass, so the stored stop is always the one from the latest
      // pass.
      tabStop =  getLayoutableParent().getDynamicTabStop(layout, this);
    }
    // The noIndent modifier selects setTabStopWitNoIndent in place of setTabStop.
    if (noIndent) {
      layout.setTabStopWitNoIndent(tabStop);
    } else {
      layout.setTabStop(tabStop);
    }
  }

  // ====================================================================================================
  public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
    Log.fatal("A FevDITabState should never handle a click event.");
    return FevEditingMessages.NO_MESSAGE;
  }

  // ====================================================================================================
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    Log.fatal("A FevDITabState should never handle an input event.");
    return null;
  }

}
