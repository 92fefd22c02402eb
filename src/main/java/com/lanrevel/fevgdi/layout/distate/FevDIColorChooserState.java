/*
 * Shows a color swatch for a script unit and lets a click open a color-choosing assignment. At
 * layout time the current color is read from the layoutable parent and painted into an outlined
 * input panel with no visible text. A click starts a clerical assignment seeded with that color,
 * switches to the wait cursor and marks this state as waiting. When the finished request arrives,
 * its chosen color goes back to the parent, whose editing messages are returned, and the normal
 * cursor is restored.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDIColorChooserState extends FevDIState
{


  // constructors

  public FevDIColorChooserState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    // Type code for this unit kind; it is assigned after super so it replaces any value the base
    // constructor set.
    type = 329;
  } // public FevDIColorChooserState (FevLayoutable layoutableParent)


  // public methods

  public void loadFromString(FevString unitString)
  {
    // The base parse fills parsedScriptUnit, which the count below reads, so it has to run first.
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // Only the attribute count is checked; no attribute is stored, because the color is asked of
    // the parent each time.
    if (numberAttributes != 2)
    {
      Log.fatal("Invalid color chooser unit. Must be exactly 2 attributes. Found: %d. %s", numberAttributes, unitString);
    }
  } // public void loadFromString (FevString unitString)
  
  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    // The parent holds the color value; this state only asks for it with the layout's parse
    // context and itself as the key.
    FevColor currentColor = getLayoutableParent().getColor(fevDirectLayout.getParseContext(), this);

    // Four spaces give the panel width but no readable text, so only the outline and fill color
    // show.
    FevInputPanel inputPanel = new FevInputPanel(fevDirectLayout.getParentLayoutClerkedPanel(), fevDirectLayout.getParseContext(), this, new FevString("    "));
    inputPanel.setOutlined();
    inputPanel.setColor(currentColor);
    fevDirectLayout.add(inputPanel);

  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)

  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    // Reads the color again with the panel's context so the chooser opens on the value the parent
    // holds at click time.
    FevColor currentColor = getLayoutableParent().getColor(fevInputPanel.getParseContext(), this);

    // Start the assignment
    FevClericalAssignment fevClericalAssignment = new FevClericalAssignment(fevClerk, FevVemp.getRandomVemp(), new FevString("Choose a color"));
    fevClericalAssignment.start();

    fevClericalAssignment.setPerformOnFormeverCentral(false);
    // The assignment is already started here, and only then set to run locally and given the color
    // to open on.
    fevClericalAssignment.chooseColor(currentColor);

    // Load this state to wait for results
    FevLocalFrame.setWaitCursor();
    // The chosen color does not come back from this call; it arrives in
    // handleAssignmentFinishedEvent, which also undoes the wait cursor set above.
    setWaitingForAssignmentFinish(true);

    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk);
  
  public FevEditingMessages handleAssignmentFinishedEvent(FevRequest fevRequest)
  {
    // Any other request type is reported as fatal; the cast below relies on this check.
    if (!(fevRequest instanceof FevChooseColorLocalRequest))
    {
      Log.fatal("Expecting FevChooseColorLocalRequest found: %s", fevRequest.getClassName());
    }
    FevChooseColorLocalRequest fevChooseColorLocalRequest = (FevChooseColorLocalRequest) fevRequest;
    FevEditingMessages fevEditingMessages = getLayoutableParent().handleColorSelectedClick(this, fevChooseColorLocalRequest.getChosenColor());
    // Restored only after the parent has handled the color, so the wait cursor covers the whole
    // round trip.
    FevLocalFrame.setNormalCursor();
    return fevEditingMessages;    
  } // public FevEditingMessages handleAssignmentFinishedEvent (FevRequest fevRequest)

  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    // This state reacts to clicks only; typed input is reported as fatal and null is returned.
    Log.fatal("FevDIColorChooserState objects should never be asked to handle an input event: %s", fevInputEvent);
    return null;
  } // public FevEditingMessages handleInputEvent (FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIColorChooserState extends FevDIState
