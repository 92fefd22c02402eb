/*
 * Parses and lays out a script unit that inserts a named subordinate layout into the current
 * direct layout. Attribute 1 holds the layout name, an optional attribute 2 chooses "dynamic" or
 * "static", and an optional attribute 3 asks for a parse-context update. At layout time the actual
 * work goes to the parent layoutable, optionally wrapped in a push and pop of this state in the
 * parse context. Dynamic instances also pass clicks to the parent, and under a text-block
 * expression they move the selected term with keyboard input.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 *
 * A FevDISubordinateLayoutState is used to call a sub-container
 * of a particular DISequence.
 *
 */
public class FevDISubordinateLayoutState extends FevDIState {
  /**
   * Passed to the parent's layoutSubordinate only in static mode; in dynamic mode the parent
   * receives this whole state instead.
   */
  private String subordinateLayoutName;
  /**
   * Stays false with two attributes or "static"; selects the branch taken in
   * specializedAddToLayout, handleClickEvent and handleInputEvent.
   */
  private boolean dynamic;

  // ====================================================================================================
  public FevDISubordinateLayoutState(FevLayoutable layoutableParent) {
    super(layoutableParent);

    type = 302;
  }

  // ====================================================================================================
  public void loadFromString (FevString unitString) {
    super.loadFromString(unitString);

    // Values are read from attribute indices 1 to 3, so a count of 2 means only the name is
    // present, and a count of 4 means the name, the mode and the update atom are all present.
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    if (numberAttributes < 2 || numberAttributes > 4) {
      Log.fatal("Invalid sub container unit. Should be either 2, 3 or 4 attributes. Found: %d. %s", numberAttributes, unitString);
    }

    subordinateLayoutName = parsedScriptUnit.getAttribute(1).toString();
    if (numberAttributes == 2) {
      dynamic = false;
    } else {
      String dynamicAtom = parsedScriptUnit.getAttribute(2).toString();
      if (dynamicAtom.equalsIgnoreCase("dynamic")) {
        dynamic = true;
      } else if (dynamicAtom.equalsIgnoreCase("static")) {
        dynamic = false;
      } else {
        Log.fatal("unrecognized dynamic atom: %s, in subordinate layout state: %s", dynamicAtom, getID());
      }

      // Only the literal "update parse context" is accepted here (case ignored); it sets the flag
      // checked around layout.
      if (numberAttributes == 4) {
        String updateParseContext = parsedScriptUnit.getAttribute(3).toString();
        if (updateParseContext.equalsIgnoreCase("update parse context")) {
          setParseContextUpdateRequired(true);
        } else {
          Log.fatal("Unrecognized atom in subordinate layout state. Expecting update parse context. Found: %s", updateParseContext);
        }
      }
    }
  }

  // ====================================================================================================
  public String getSubordinateLayoutName() {
    return subordinateLayoutName;
  }

  // ====================================================================================================
  public void specializedAddToLayout(FevDirectLayout layout) {
    // The push here and the pop below use the same ID and parse context, so the subordinate layout
    // sees this state while it is laid out and the context is restored afterwards; the two calls
    // must stay paired.
    if (isParseContextUpdateRequired()) {
      getLayoutableParent().pushStateIntoParseContext(getID(), layout.getParseContext());
    }

    // In dynamic mode the parent gets this state rather than a name, so it can choose the layout
    // itself.
    if (dynamic) {
      getLayoutableParent().layoutDynamicSubordinate(layout, this);
    } else {
      getLayoutableParent().layoutSubordinate(layout, subordinateLayoutName);
    }

    if (isParseContextUpdateRequired()) {
      getLayoutableParent().popStateFromParseContext(getID(), layout.getParseContext());
    }
  }

  // ====================================================================================================
  public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
    if (dynamic) {
      if (inputPanel.isDynamicLayoutBackground() || inputPanel.isModel()) {
        FevPoint dynamicBackgroundClickPoint = mousePoint;
        // A model panel reports the click relative to itself, so the point is shifted by the
        // panel's offset from the dynamic background before it goes to the parent.
        if (inputPanel.isModel()) {
          dynamicBackgroundClickPoint = mousePoint.translate(inputPanel.getDynamicStatePixelPositionRelativeToBackground());
        }
        return getLayoutableParent().handleDynamicStateClick(inputPanel.getParseContext(), this, dynamicBackgroundClickPoint);
      }
    } else {
      Log.fatal("A non-dynamic FevDISubordinateLayoutState should never handle a click event.");
    }

    // Also reached when a dynamic state's panel is neither a dynamic background nor a model.
    return FevEditingMessages.NO_MESSAGE;
  }

  // ====================================================================================================
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    // Only dynamic states whose parent is a text-block expression take input; a move or resize
    // always answers NO_MESSAGE.
    if (getLayoutableParent() instanceof FevTextBlockExpression && dynamic) {
      handleMoveAndResizeEvent(inputEvent, parseContext);
      return FevEditingMessages.NO_MESSAGE;
    }

    Log.fatal("A FevDISubordinateLayoutState should never handle an input event.");
    return null;
  }

  // ====================================================================================================
  private void handleMoveAndResizeEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    // The current list member index selects which text-block term to change; -1 means no member is
    // current, and nothing changes.
    int modelIndex = parseContext.getCurrentListMemberIndex();
    if (modelIndex == -1) {
      return;
    }
    FevTextBlockExpression textBlockExpression = (FevTextBlockExpression)getLayoutableParent();
    FevTextBlockTerm textBlockTerm = textBlockExpression.getTextBlockTerm(modelIndex);
    int inputType = inputEvent.getInputType();
    FevPoint updatedPosition = null;
    // Plain arrows step by 5 and control-arrows or word keys step by 1; for example, a term at
    // (20, 30) with INPUT_UP gets (20, 25).
    switch (inputType) {
    case FevInputEvent.INPUT_LEFT:
      updatedPosition = textBlockTerm.getPosition().translate(-5, 0);
      break;
    case FevInputEvent.INPUT_RIGHT:
      updatedPosition = textBlockTerm.getPosition().translate(+5, 0);
      break;
    case FevInputEvent.INPUT_UP:
      updatedPosition = textBlockTerm.getPosition().translate(0, -5);
      break;
    case FevInputEvent.INPUT_DOWN:
      updatedPosition = textBlockTerm.getPosition().translate(0, +5);
      break;

    case FevInputEvent.INPUT_PREVIOUS_WORD:
    case FevInputEvent.INPUT_CTL_LEFT:
      // This case writes the position directly and leaves updatedPosition null, so control then
      // reaches the size switch, where no case matches this input.
      textBlockTerm.setPosition(textBlockTerm.getPosition().translate(-1, 0));
      break;

    case FevInputEvent.INPUT_NEXT_WORD:
    case FevInputEvent.INPUT_CTL_RIGHT:
      updatedPosition = textBlockTerm.getPosition().translate(+1, 0);
      break;

    case FevInputEvent.INPUT_CTL_UP:
      updatedPosition = textBlockTerm.getPosition().translate(0, -1);
      break;

    case FevInputEvent.INPUT_CTL_DOWN:
      updatedPosition = textBlockTerm.getPosition().translate(0, +1);
      break;
    }

    // Returning here means that one event never both moves and resizes a term.
    if (updatedPosition != null) {
      textBlockTerm.setPosition(updatedPosition);
      return;
    }

    // The resized dimension is computed but not applied to the term.
    FevDimension updatedSize = null;
    // The current size comes from the term using the parse context's database state; shift keys
    // step by 5 and control-shift keys by 1.
    FevDBState dbState = parseContext.getDBState();
    switch (inputType) {
    case FevInputEvent.INPUT_SHIFT_LEFT:
      updatedSize = textBlockTerm.getSize(dbState).resize(-5, 0);
      break;
    case FevInputEvent.INPUT_SHIFT_RIGHT:
      updatedSize = textBlockTerm.getSize(dbState).resize(5, 0);
      break;
    case FevInputEvent.INPUT_SHIFT_UP:
      updatedSize = textBlockTerm.getSize(dbState).resize(0, -5);
      break;
    case FevInputEvent.INPUT_SHIFT_DOWN:
      updatedSize = textBlockTerm.getSize(dbState).resize(0, 5);
      break;

    case FevInputEvent.INPUT_CTL_SHIFT_LEFT:
      updatedSize = textBlockTerm.getSize(dbState).resize(-1, 0);
      break;
    case FevInputEvent.INPUT_CTL_SHIFT_RIGHT:
      updatedSize = textBlockTerm.getSize(dbState).resize(1, 0);
      break;
    case FevInputEvent.INPUT_CTL_SHIFT_UP:
      updatedSize = textBlockTerm.getSize(dbState).resize(0, -1);
      break;
    case FevInputEvent.INPUT_CTL_SHIFT_DOWN:
      updatedSize = textBlockTerm.getSize(dbState).resize(0, 1);
      break;
    }
}

}
