/*
 * Shows a representative's name as text inside a direct layout. A three-attribute unit must name
 * the admin atom and shows the fixed admin name. A four-attribute unit gives "operation" or
 * "random" in attribute 2 and a department in attribute 3. In that case a representative is drawn
 * at random from the department once and cached, so every relayout shows the same person. Clicks
 * are accepted and do nothing, and input events are reported as fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A FevDIVempState is used to display a Formever representative.
 *
 */
public class FevDIVempState extends FevDIState {
  /**
   * True for "operation", which adds the department in parentheses after the name; "random" shows
   * the name alone.
   */
  private boolean departmentFormat;
  /**
   * Set only for four-attribute units; admin mode never reads it.
   */
  private FevFormeverDepartment department;
  /**
   * Stays null until getVemp first runs.
   */
  private FevVemp vemp;
  private boolean formeverAdmin;

  // ====================================================================================================
  public FevDIVempState(FevLayoutable layoutableParent) {
    super(layoutableParent);

    type = 316;
  }

  // ====================================================================================================
  public void loadFromString (FevString unitString) {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();

    if (numberAttributes != 4 && numberAttributes != 3) {
      Log.fatal("Invalid Vemp unit. Must be 3 or 4 attributes. Found: %d. %s", numberAttributes, unitString);
    }
    if (numberAttributes == 3) {
      String formatAtom = parsedScriptUnit.getAttribute(2).toString();
      if (!formatAtom.equalsIgnoreCase("FormeverAdmin")) {
        Log.fatal("Invalid format atom for Vemp, must be FormeverAdmin. Found: %s", formatAtom);
      }
      formeverAdmin = true;
    } else {
      formeverAdmin = false;
      // The format attribute must be a bare atom, with no values attached.
      int numberChoices = parsedScriptUnit.getNumberValuesInAttribute(2);
      if (numberChoices != 0) {
        Log.fatal("Invalid vemp unit. Must have no values in operation attribute: Found: %d. %s", numberChoices, unitString);
      }

      String formatAtom = parsedScriptUnit.getAttribute(2).toString();
      if (!(formatAtom.equalsIgnoreCase("random") || formatAtom.equalsIgnoreCase("operation"))) {
        Log.fatal("Invalid format atom for Vemp, must be operation or random. Found: %s", formatAtom);
      }
      // The case-insensitive check above means that any accepted atom other than "operation" is
      // "random".
      departmentFormat = formatAtom.equalsIgnoreCase("operation");

      FevString vempDepartment = parsedScriptUnit.getAttribute(3);
      department = new FevFormeverDepartment(vempDepartment);
    }
  }

  // ====================================================================================================
  public void setID(String ID) {
    // Lets a caller assign the ID directly.
    this.ID = ID;
  }

  // ====================================================================================================
  public FevVemp getVemp() {
    // The first call picks at random from the department and caches the result; this needs
    // department set, which happens only outside admin mode.
    if (vemp == null) {
      vemp = department.getRandomVemp();
    }
    return vemp;
  }

  // ====================================================================================================
  public void specializedAddToLayout(FevDirectLayout layout) {
    FevString text = FevString.EMPTY;
    if (formeverAdmin) {
      text = FevVemp.getFormeverAdminName();
    } else if (departmentFormat){
      // For example, a name N in department D is shown as "N (D)".
      text = FevString.format("%s (%s)", getVemp().getName(), department.toFevString());
    } else {
      text = getVemp().getName();
    }

    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
        layout.getParseContext(), this, text);
    inputPanel.setCurrentLayoutCharacteristics(layout);
    layout.add(inputPanel);
  }

  // ====================================================================================================
  public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
    return FevEditingMessages.NO_MESSAGE;
  }

  // ====================================================================================================
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    Log.fatal("A FevDIVempState should never handle an input event.");
    return null;
  }
}
