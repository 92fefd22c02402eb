package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fevgdi.clerk.FevClerk;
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

/**
 * Shows a chosen file path. Clicking it opens a file choice through a clerical assignment that
 * starts from the current path, and the chosen path goes back to the parent.
 */
public class FevDIFileChooserState extends FevDIState
{

  // Data
  private FevString caption;              // optional, read from the third attribute when there are 3 or 4
  private FevString nothingChosenMessage; // optional, read from the fourth attribute when there are exactly 4

  // constructors

  public FevDIFileChooserState(FevLayoutable layoutableParent)
  {
    super(layoutableParent);
    type = 330;
  } // public FevDIFileChooserState(FevLayoutable layoutableParent)


  // public methods

  public void loadFromString(FevString unitString)
  {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // Two base attributes plus at most two optional ones are allowed, so 1 or 5 attributes are
    // fatal.
    if (numberAttributes < 2 || numberAttributes > 4)
    {
      Log.fatal("Invalid file chooser unit. Must be either 2 ,3 or 4 attributes. Found: %d. %s", numberAttributes, unitString);
    }

    // With 3 or 4 attributes the third is the caption. With 4, the fourth is also read, as the
    // nothing-chosen message.
    if (numberAttributes >= 3)
    {
      int numerValuesInAttribute = parsedScriptUnit.getNumberValuesInAttribute(2);
      // A value count of 0 marks a plain single attribute rather than a list of values, and only
      // that form is accepted.
      if (numerValuesInAttribute == 0)
      {
        caption = parsedScriptUnit.getAttribute(2);
      }
      else
      {
        Log.fatal("Expecting a single attribute as the third attribute: %s", unitString);
      }
    }
    if (numberAttributes == 4)
    {
      int numerValuesInAttribute = parsedScriptUnit.getNumberValuesInAttribute(3);
      if (numerValuesInAttribute == 0)
      {
        nothingChosenMessage = parsedScriptUnit.getAttribute(3);
      }
      else
      {
        Log.fatal("Expecting a single attribute as the third attribute: %s", unitString);
      }
    }
  } // public void loadFromString (FevString unitString)

  public void specializedAddToLayout(FevDirectLayout fevDirectLayout)
  {
    // The path is asked of the parent on every layout, so a rebuilt layout shows the latest
    // choice.
    FevString filePath = getLayoutableParent().getFilePath(fevDirectLayout.getParseContext(), this);

    FevString filePathToDisplay = filePath;
    // With no path yet, the message is shown instead. If that attribute was not given, the message
    // is null as well.
    if (filePath == null)
    {
      filePathToDisplay = nothingChosenMessage;
    }

    FevInputPanel inputPanel = new FevInputPanel(fevDirectLayout.getParentLayoutClerkedPanel(), fevDirectLayout.getParseContext(), this, filePathToDisplay);
    fevDirectLayout.add(inputPanel);
  } // public void specializedAddToLayout (FevDirectLayout fevDirectLayout)

  public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk)
  {
    // The current path, if there is one, is where the chooser starts.
    FevString filePathToStartIn = getLayoutableParent().getFilePath(fevInputPanel.getParseContext(), this);

    // Start the assignment
    FevClericalAssignment fevClericalAssignment = new FevClericalAssignment(fevClerk, FevVemp.getRandomVemp(), new FevString("Choose a file"));
    // The assignment is marked to run locally before it starts.
    fevClericalAssignment.setPerformOnFormeverCentral(false);
    fevClericalAssignment.start();

    String filePathToStartInAsString = null;
    if (filePathToStartIn != null)
    {
      // The start path is passed URL-path encoded, and a null path stays null.
      filePathToStartInAsString = filePathToStartIn.encodeURLPath();
    }
    String captionAsString = null;
    // The caption is only set when the unit has 3 or 4 attributes.
    if (caption != null)
    {
      captionAsString = caption.toString();
    }
    fevClericalAssignment.chooseFile(filePathToStartInAsString, captionAsString);

    // Load this state to wait for results
    FevLocalFrame.setWaitCursor();
    // The result arrives later through handleAssignmentFinishedEvent, which restores the normal
    // cursor.
    setWaitingForAssignmentFinish(true);

    return FevEditingMessages.NO_MESSAGE;
  } // public FevEditingMessages handleClickEvent(FevPoint point, FevInputPanel fevInputPanel, FevClerk fevClerk);

  public FevEditingMessages handleAssignmentFinishedEvent(FevRequest fevRequest)
  {
    // Only a file request can finish this state's assignment, and any other request type is logged
    // as fatal.
    if (!(fevRequest instanceof FevChooseFileLocalRequest))
    {
      Log.fatal("Expecting FevChooseFileLocalRequest found: %s", fevRequest.getClassName());
    }
    FevChooseFileLocalRequest fevChooseFileLocalRequest = (FevChooseFileLocalRequest) fevRequest;
    // The chosen file's path is wrapped in a FevString before it is handed to the parent.
    FevEditingMessages fevEditingMessages = getLayoutableParent().handleFileSelectedClick(this, new FevString(fevChooseFileLocalRequest.getChosenFile().getPath()));

    // The cursor is restored only after the parent has handled the path.
    FevLocalFrame.setNormalCursor();
    return fevEditingMessages;
  } // public FevEditingMessages handleAssignmentFinishedEvent (FevRequest fevRequest)

  public FevEditingMessages handleInputEvent(FevInputEvent fevInputEvent, FevParseContext parseContext)
  {
    Log.fatal("FevDIColorChooserState objects should never be asked to handle an input event: %s", fevInputEvent);
    // This return only satisfies the compiler, because input events are not expected here.
    return null;
  } // public FevEditingMessages handleInputEvent (FevInputEvent fevInputEvent, FevParseContext parseContext)


} // public class FevDIFileChooserState extends FevDIState
