package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevMultiLineTextFieldDataComponentData;
import com.lanrevel.fev.editor.dataentry.multiline.FevMultiLineStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.FevMultiLineTextFieldInputSpecification;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.layout.FevMultiLineTextLayout;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

/**
 * Clerk for a multi-line text data component. It handles typing, clicks, wheel moves, undo and
 * redo, and toggling a text selection list.
 */
public class FevMultiLineTextFieldComponentClerk
extends FevDataComponentClerk
{
  /**
   * The constructor binds this specification to the component's data before the state machine is
   * created.
   */
  private FevMultiLineTextFieldInputSpecification multiLineTextFieldInputSpecification = new FevMultiLineTextFieldInputSpecification();

  private FevSelectionListPage textSelectionPage;

  /**
   * Left button drags stop at this clerk and never reach the parent panel.
   */
  @Override
  public boolean grabLeftButtonDrag()
  {
    //  Returning 'true' means that this clerk will grab a left button drag and will
    //  not allow it to pass on to its parent panel.
    return true;
  }

  /**
   * Of the drags that start inside this component, only those on the scroll thumb are allowed.
   */
  @Override
  public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
  {
    //  Dragging the scroll thumb of the text component is allowed.
    if(sourceInfo.getSourceClerkedPanel() instanceof FevScrollThumb)
    {
      return true;
    }

    return false;
  }

  public FevMultiLineTextFieldComponentClerk(FevAtomicFieldPanelDataComponentMultiLineText dataComponent)
  {
    super(dataComponent);
    multiLineTextFieldInputSpecification.setDataComponentData(dataComponent.getMultiLineTextFieldDataComponentData());

    //  Create the state machine.
    setFevStateMachine(new FevStateMachine(this, getStateRules(), this));

    //  Set into idle state.
    setOperationalState();
  } // FevMultiLineTextFieldComponentClerk()

  // ******************************************************************
  // Basic Access
  // ******************************************************************
  public FevAtomicFieldPanelDataComponentMultiLineText getMultilLineTextDataComponent()
  {
    return (FevAtomicFieldPanelDataComponentMultiLineText) getClerkedPanel();
  }

  public FevMultiLineTextField getMultiLineTextField()
  {
    return getMultilLineTextDataComponent().getMultiLineTextField();
  } // getMultiLineTextField()

  // *****************************************************************
  // FevNameAndDesc Overrides
  // *****************************************************************
  @Override
  public FevString getName()
  {
    return new FevString("StaticTextComponent " + getUniqueID());
  } // getName()

  @Override
  public FevString getDesc()
  {
    return new FevString("Field Panel Data Component Clerk (FevMultiLineTextField) {")
    .concat(getMultiLineTextField().getLabel(), new FevString("}"));
  } // getDesc()

  // *****************************************************************
  // General FevDataComponentClerk Overrides
  // *****************************************************************
  @Override
  public void clerkStateHasChanged(int previousState)
  {
    // States other than those listed are logged as fatal. State 22 is accepted on purpose with no
    // panel change.
    switch(getCurrentMachineState())
    {
      case STATE_DISPLAY:
        getFieldPanelDataComponent().enterDisplayState();
        break;

      case STATE_DATA_ENTRY:
        getFieldPanelDataComponent().enterDataEntryState();
        break;

      case STATE_DATA_ENTRY_NO_FOCUS:
        getFieldPanelDataComponent().enterDataEntryNoFocusState();
        break;

      case STATE_WAITING:
        break;

      case STATE_EDIT:
        getFieldPanelDataComponent().enterEditState(previousState);
        break;

      case STATE_EXPANDED_PARENT:
        getFieldPanelDataComponent().enterExpandedParentState(previousState);
        break;

      case STATE_EXPANDED:
        getFieldPanelDataComponent().enterExpandedState(previousState);
        break;

      case STATE_EXPANDED_SUB_PANEL:
        getFieldPanelDataComponent().enterExpandedSubPanelState(previousState);
        break;

      default:
        Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
    }
  } // clerkStateHasChanged(int)
  
  @Override
  public FevDragPanelInfo getDragPanelInfo()
  {
    //  If the sub-clerk is the scroll bar, modify the drag panel info so that the drag clerk
    //  will drag the data component (i.e. the text component) that contains the scroll bar.
    if(getCurrentMachineState() == STATE_DATA_ENTRY)
    {
      // In state 12 with the scroll bar active, the drag is redirected to the whole text
      // component.
      if(getActiveSubClerk() instanceof FevScrollBarClerk)
      {
        return new FevDragPanelInfo(clerkedPanel, 2);
      } 
    }
    
    return super.getDragPanelInfo();
  }

  // ******************************************************************
  // Data Entry State
  // ******************************************************************
  @Override
  protected int handleDataEntryStateInput(FevInputEvent inputEvent)
  {
    return processDataEntryStateInput(getMultiLineTextField(), inputEvent);
  } // handleDataEntryStateInput(..)

  @Override
  protected int actualProcessDataEntryStateInput(FevAtomicField atomicField, FevInputEvent inputEvent)
  {
    //  A button click shows or hides the text selection list.
    if(inputEvent.getInputType() == FevInputEvent.INPUT_DISPLAY_SELECTION)
    {
      return handleDataEntryStateButtonClick();
    }

    //  Get a reference to the text field casting it as an input field.
    FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) atomicField;

    // The snapshot taken here is compared with dataEquals after the edit, so a cursor-only change
    // can be told apart from a data change. It is given the live field's ancillary data so that
    // ancillary data does not count as a difference.
    FevMultiLineTextField copyBeforeInput = (FevMultiLineTextField) multiLineTextField.copy();
    copyBeforeInput.setFieldAncillaryData(multiLineTextField.getAtomicFieldAncillaryData());

    //  Get the StatefulAttributedText prior to the edit so
    //  we can see what has changed.
    FevStatefulAttributedText statefulAttributedTextBeforeInput = multiLineTextField.getStatefulAttributedTextForCurrentLocale();

    // Illegal input skips the edit entirely and falls through to the invalid path.
    boolean validInput = multiLineTextField.isLegalInput(inputEvent);
    if(validInput)
    {
      //  Clear the editing messages and perform the edit.
      multiLineTextField.clearEditingMessages();
      validInput = editDataAndSetField(multiLineTextField, inputEvent);
      if(validInput)
      {
        //  If the text changed, execute the onChange procedure
        FevLocale currentLocale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
        FevAttributedText attributedTextFromField = multiLineTextField.getAttributedText(currentLocale);

        // Only the text is compared, so cursor moves and selection changes never run the onChange
        // procedure.
        if(!statefulAttributedTextBeforeInput.getAttributedText().textEquals(attributedTextFromField))
        {
          FevExecutionContext executionContext = multiLineTextField.executeOnChangeProcedure();

          //  If the onChange procedure caused an error, treat the input as invalid.
          if((executionContext != null) && (executionContext.getReferenceException() != null))
          {
            //  Remove the exception so the editor display's nothing.
            executionContext.setReferenceException(null);
            validInput = false;
          }
        }

        //  If the data has not changed, but the cursor position has, invalidate the
        //  text component so it be recreated.
        if(   copyBeforeInput.dataEquals(multiLineTextField)
           && (multiLineTextField.getStatefulAttributedTextForCurrentLocale().getCursorPosition() != statefulAttributedTextBeforeInput.getCursorPosition()))
        {
          FevAtomicFieldPanelDataComponent dataComponentPanel = getFieldPanelDataComponent();
          dataComponentPanel.invalidateTextComponent();
        }

        FevAtomicFieldPanelDataComponent dataComponentPanel = getFieldPanelDataComponent();
        // After a successful edit the panel re-enters whichever data entry state the clerk is in
        // (12 with focus, 13 without) to redraw. Any other state is logged as fatal and not
        // redrawn.
        if(getCurrentMachineState() == STATE_DATA_ENTRY)
        {
          dataComponentPanel.enterDataEntryState();
        } // if data entry state
        else if(getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS)
        {
          dataComponentPanel.enterDataEntryNoFocusState();
        } // else if data entry no focus state
        else
        {
          Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s", getCurrentMachineState(), stateDesc(getCurrentMachineState()));
        } // else not an expected state

        return validInput ? 0 : -1;
      }
    }

    //  Edit was not valid so put the component back into its data entry state.
    FevAtomicFieldPanelDataComponent dataComponentPanel = getFieldPanelDataComponent();
    if(getCurrentMachineState() == STATE_DATA_ENTRY)
    {
      dataComponentPanel.enterDataEntryState();
    } // if data entry state
    else if(getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS)
    {
      dataComponentPanel.enterDataEntryNoFocusState();
    } // else if data entry no focus state
    else
    {
      Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s", getCurrentMachineState(), stateDesc(getCurrentMachineState()));
    } // else not an expected state

    return REJECT;
  } // actualProcessDataEntryStateInput(FevAtomicField atomicField, FevInputEvent inputEvent)
  
  private int handleDataEntryStateButtonClick()
  {
    try
    {
      getAtomicField().getDBState();
      
      FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData = getMultiLineTextField().getMultiLineTextFieldAncillaryData();
      // With no text selection configured for this field, the click is rejected before any panel
      // or cursor change.
      if(!multiLineTextFieldAncillaryData.getMultiLineTextFieldDataComponentData().hasTextSelection())
      {
        return REJECT;
      }
      
      //  Get the data component data.
      FevMultiLineTextFieldDataComponentData multiLineTextFieldDataComponentData = multiLineTextFieldAncillaryData.getMultiLineTextFieldDataComponentData();
  
      //  Get the field panel data component.
      FevAtomicFieldPanelDataComponentMultiLineText atomicFieldPanelDataComponentMultiLineText = (FevAtomicFieldPanelDataComponentMultiLineText) getFieldPanelDataComponent();
  
      //  Get a reference to the containing form, the top-level form and its panel.  If this field is a top-level field, then the
      //  execution context comes from the form set directly.  Otherwise, it is a field in a subform of the top-level form, and
      //  the execution context is determined through a form container.
      FevDataEntryForm dataEntryForm = getAtomicField().getContainingDataEntryForm();
      FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) getAtomicField().getContainingDataEntryTopFormForm();
      FevDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
  
      // The button toggles the list: a second click while the selection is shown disposes the page
      // kept in textSelectionPage and returns without building a new one.
      if(atomicFieldPanelDataComponentMultiLineText.isDisplayingSelection())
      {
        //  remove selection list from panel
        topLevelDataEntryFormPanel.disposeSubordinatePanel(textSelectionPage);
  
        atomicFieldPanelDataComponentMultiLineText.setDisplayingSelection(false);
        getMultiLineTextField().getContainingTopLevelDataEntryForm().getDataEntryFormPanel().invalidate();
        return ACCEPT;
      }
  
      //   must be lengthy processing from here to end of method
      FevLocalFrame.setWaitCursor();
  
      //  Get the masterFormFormStackPath of the field containing the selectionlist that needs popped up.
      FevMasterFormFormStackPath selectionMasterFormFormStackPath = multiLineTextFieldDataComponentData.getSelectionFormStackPath();
  
      //  Get the parentDataEntryFormSet and from it the execution context that is
      //  passed to the selection list constructor, then create the selection list.
      FevDataEntryFormSet parentDataEntryFormSet = topLevelDataEntryForm.getDataEntryFormPanel().getParentDataEntryFormSet();
      FevExecutionContext executionContext;
      FevDataEntryFormPanel dataEntryFormPanel;
      // A top-level field takes its execution context straight from the form set. A subform field
      // needs a form container built from its field path, and the list is parented to the subform
      // panel.
      if(dataEntryForm.isTopLevel())
      {
        executionContext = parentDataEntryFormSet.getExecutionContext();
        dataEntryFormPanel = topLevelDataEntryFormPanel;
      }
      else
      {
        FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) dataEntryForm;
        FevFormContainer formContainer = new FevFormContainer(topLevelDataEntryForm, dataEntrySubForm.getFieldPath());
        executionContext = parentDataEntryFormSet.getExecutionContext(formContainer);
        dataEntryFormPanel = dataEntrySubForm.getDataEntrySubFormPanel();
      }
      
      // The page is kept in a field so the next click can dispose this same instance.
      textSelectionPage = new FevSelectionListPage(dataEntryFormPanel, atomicFieldPanelDataComponentMultiLineText, selectionMasterFormFormStackPath,  multiLineTextFieldDataComponentData.getSelectionListContentsVariety(), executionContext);

      //  Position the selection page to the left of the top-level form panel's parent.
      FevPoint selectionPagePosition = topLevelDataEntryFormPanel.getFevGDIParent().getPosition().translate(-textSelectionPage.getWidth(), 0);
      textSelectionPage.setPosition(selectionPagePosition);
      textSelectionPage.setPositionToMakesSurePanelIsVisible();
  
      //  Make panel subordinate to the top-level form panel
      topLevelDataEntryFormPanel.makePanelSubordinateAndDisplayOnFevOffice(textSelectionPage);
  
      //  Move the panel to the front of its layer
      textSelectionPage.moveToFrontOfCurrentLayer();
  
      //  Put the selection page's clerk on the event chain.
      textSelectionPage.getFevClerk().putClerkOnEventChain();
  
      //  Turn the selection page on
      textSelectionPage.setVisible(true);
  
      //  Mark the field panel as displaying the selection.
      atomicFieldPanelDataComponentMultiLineText.setDisplayingSelection(true);
  
      //  Update the office panel so the changes are displayed.
      FevLocalMain.getLocalMain().getFevOffice().invalidate();

      return ACCEPT;
    } // try
    finally
    {
      // This runs on every exit, including the early returns before the wait cursor is set, so the
      // normal cursor is always restored.
      FevLocalFrame.setNormalCursor();
    }
  } // handleDataEntryStateButtonClick()
  @Override
  protected int actionUndo(FevEvent fevEvent)
  {
    //  Get the field panel data component.
    FevAtomicFieldPanelDataComponentMultiLineText textComponent = (FevAtomicFieldPanelDataComponentMultiLineText) getFieldPanelComponent();

    //  Get the undo/redo stack for the text field from the text component.
    FevUndoRedoStack<FevStatefulAttributedText> undoRedoStack = textComponent.getUndoRedoStack();

    //  Get the previous value from the stack.
    FevStatefulAttributedText undone = undoRedoStack.undo();
    // An empty undo history returns -1 and leaves the field untouched.
    if(undone == null)
    {
      //  nothing to undo
      return REJECT;
    }

    FevMultiLineTextField multiLineTextField = getMultiLineTextField();
    // Undo replaces the value directly and does not call handleChange, so the scroll bar is not
    // recomputed here.
    multiLineTextField.setValueFromStatefulAttributedTextForCurrentLocale(undone);

    //  Tell the component that a change has occurred which invalidates the
    //  off-screen images currently in use.
    textComponent.invalidateAllOffScreenBuffers();

    //  Update the component so the change can be seen.
    textComponent.enterDataEntryState();

    return ACCEPT;
  } // actionUndo(FevEvent fevEvent)

  @Override
  protected int actionRedo(FevEvent fevEvent)
  {
    //  Get the field panel data component.
    FevAtomicFieldPanelDataComponentMultiLineText textComponent = (FevAtomicFieldPanelDataComponentMultiLineText) getFieldPanelComponent();

    //  Get the undo/redo stack for the text field from the text component.
    FevUndoRedoStack<FevStatefulAttributedText> undoRedoStack = textComponent.getUndoRedoStack();

    //  Get the next value from the stack.
    FevStatefulAttributedText redone = undoRedoStack.redo();
    // An empty redo history returns -1 and leaves the field untouched.
    if(redone == null)
    {
      //  nothing to redo
      return REJECT;
    }

    FevMultiLineTextField multiLineTextField = getMultiLineTextField();
    multiLineTextField.setValueFromStatefulAttributedTextForCurrentLocale(redone);

    //  Tell the component that a change has occurred which invalidates the
    //  off-screen images currently in use.
    textComponent.invalidateAllOffScreenBuffers();

    //  Update the component so the change can be seen.
    textComponent.enterDataEntryState();

    return ACCEPT;
  } // actionRedo(FevEvent fevEvent)

  @Override
  protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent)
  {
    //  Get the input field.
    FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) atomicField;

    //  Get the stateful attributed text of the input text field for the currently active locale
    FevStatefulAttributedText startingStatefulText = getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();

    //  get a reference to the field component (which includes the undo stack)
    FevAtomicFieldPanelDataComponentMultiLineText textComponent = (FevAtomicFieldPanelDataComponentMultiLineText) getFieldPanelComponent();
    
    //  Edit with at least 10 visible lines.
    FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();
    int numberVisibleLines = editSpec.getNumberVisibleLines();
    // The editor always sees at least 10 visible lines. handleDataEntryStateClick applies the same
    // minimum, so the cursor and scroll positions they compute agree.
    if(numberVisibleLines < 10)
    {
      editSpec = new FevMultiLineTextEditSpec(editSpec.getWidth(), 10, true);
      startingStatefulText = startingStatefulText.getCopyWithUpdatedEditSpec(editSpec);
    }

    //  create the editor for the text field and pass the input to it.
    FevMultiLineStatefulTextEditor multiLineTextEditor = new FevMultiLineStatefulTextEditor(startingStatefulText, editSpec);
    FevEditingMessages editingMessages = multiLineTextEditor.handleInputEvent(inputEvent);
    // On an error, nothing is written to the field and nothing is pushed on the undo stack.
    if(editingMessages.hasError())
    {
      FevSound.playErrorSound();
      return false;
    }

    //  Get the updated stateful attributed text from the text editor
    FevStatefulAttributedText statefulText = multiLineTextEditor.getStatefulAttributedText();

    //  Handle any change that was made.
    statefulText = handleChange(statefulText);

    //  Set the updated data into the text field
    multiLineTextField.setValueFromStatefulAttributedTextForCurrentLocale(statefulText);
    
    //  Push the updated stateful attributed text on to the undo stack in the text component.
    textComponent.getUndoRedoStack().push(statefulText);
    
    return true;
  } // editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent)

  @Override
  protected boolean checkInput(FevAtomicField atomicField, FevInputEvent inputEvent)
  {
    //  Get the input field.
    FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) atomicField;

    //  Get the stateful attributed text of the input field in the currently active locale.
    FevStatefulAttributedText statefulText = multiLineTextField.getStatefulAttributedTextForCurrentLocale();

    //  create the editor for the text field and pass the input to it.
    FevMultiLineStatefulTextEditor multiLineTextEditor = new FevMultiLineStatefulTextEditor(statefulText, getMultiLineTextField().getEditSpec());
    FevEditingMessages editingMessages = multiLineTextEditor.handleInputEvent(inputEvent);

    //  If there were no editing messages then input was valid.  Return whether input
    //  was valid (by testing whether messages were generated).
    return !editingMessages.hasMessages();
  } // checkInput(FevAtomicField atomicField, FevInputEvent inputEvent)

  // ******************************************************************
  // Helper Methods
  // ******************************************************************
  @Override
  protected int handleDataEntryStateClick(FevMouseEvent mouseEvent)
  {
    //  Adjust the stateful attributed text to where the mouse is pointing
    //  and set the result into the multi-line text field.  Then let the
    //  text component know about the change so the data can updated
    if(getActiveSubClerk() instanceof FevScrollBarClerk)
    {
      return actionRelay(mouseEvent);
    }

    //  Get the point (where the click occured)
    FevPoint mousePoint = mouseEvent.getMousePoint();
    int x = mousePoint.getX();
    int y = mousePoint.getY();

    //  Adjust the point up and to the left for the text margin, keeping it non-negative.
    x -= 5;
    y -= 2;
    x = (x < 0) ? 0 : x;
    y = (y < 0) ? 0 : y;
    mousePoint = new FevPoint(x, y);

    //  Get the text layout pane (or create it)
    FevTextLayoutPane textLayoutPane = getMultilLineTextDataComponent().getTextLayoutPane();

    //  Figure out where in the text the user clicked on
    TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);

    //  Get the multi-line text field contained in the clerked panel.
    FevMultiLineTextField multiLineTextField = getMultiLineTextField();

    //  get the stateful attributed text (multi-line type) of the field.
    FevStatefulAttributedText multiLineStatefulText = getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();

    //  Adjust for edit specifications.
    FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();
    int numberVisibleLines = editSpec.getNumberVisibleLines();
    if(numberVisibleLines < 10)
    {
      editSpec = new FevMultiLineTextEditSpec(editSpec.getWidth(), 10, true);
      multiLineStatefulText = multiLineStatefulText.getCopyWithUpdatedEditSpec(editSpec);
    }

    //  from the mouse position determine the index (character position) that the cursor (i.e. insertion point for new text) will be placed on
    int cursorPosition = textHitInfo.getInsertionIndex();

    //  If the text is empty, the cursor position is zero.
    int totalLength = multiLineStatefulText.length();
    // An empty text forces the cursor to 0 whatever the hit test returned.
    if(totalLength == 0)
    {
      cursorPosition = 0;
    }

    //  The cursor position should never be greater than the total length
    if(cursorPosition > multiLineStatefulText.length())
    {
      Log.fatal("Cursor position (%d) should not be greater than total length(%d).", cursorPosition, multiLineStatefulText.length());
    }

    //  Position the cursor.
    multiLineStatefulText = multiLineStatefulText.getCopyWithUpdatedCursorPosition(cursorPosition);

    //  Handle any change that occured.
    multiLineStatefulText = handleChange(multiLineStatefulText);

    //  Set the stateful attributed text into the field.
    multiLineTextField.setValueFromStatefulAttributedTextForCurrentLocale(multiLineStatefulText);

    //  Enter the data entry state of the text component so the cursor
    //  can be seen in the new location.
    getMultilLineTextDataComponent().enterDataEntryState();

    //  All processing done.
    return ACCEPT;
  } // handleDataEntryStateClick(..)

  @Override
  protected int handleDataEntryStateDoubleClick(FevMouseEvent mouseEvent)
  {
    //  Adjust the stateful attributed text to select the word that is nearest where the mouse is pointing
    //  and set the result into the multi-line text field.  Then let the
    //  text component know about the change so the data can updated

    //  Get the multi-line text field contained in the clerked panel.
    FevMultiLineTextField multiLineTextField = getMultiLineTextField();

    //  get the stateful attributed text ot the field.
    FevStatefulAttributedText multiLineStatefulText = getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();

    //  If the field is empty then return with error
    if(multiLineStatefulText.length() == 0)
    {
      return REJECT;
    }

    if(getActiveSubClerk() instanceof FevScrollBarClerk)
    {
      return REJECT;
    }

    //  Get the point (where the click occured)
    FevPoint mousePoint = mouseEvent.getMousePoint();
    int x = mousePoint.getX();
    int y = mousePoint.getY();

    //  Adjust the point up and to the left for the text margin, keeping it non-negative.
    x -= 5;
    y -= 2;
    x = (x < 0) ? 0 : x;
    y = (y < 0) ? 0 : y;
    mousePoint = new FevPoint(x, y);

    //  Select the nearest word
    multiLineStatefulText = multiLineStatefulText.selectWord(mousePoint);

    //  Set the stateful attributed text into the field.
    multiLineTextField.setValueFromStatefulAttributedTextForCurrentLocale(multiLineStatefulText);

    //  Enter the data entry state of the text component so the cursor
    //  can be seen in the new location.
    getMultilLineTextDataComponent().enterDataEntryState();

    //  All processing done.
    return ACCEPT;
  } // handleDataEntryStateDoubleClick(..)

  private FevStatefulAttributedText handleChange(FevStatefulAttributedText statefulAttributedText)
  {
    //  Adjust the edit state.
    FevMultiLineTextFieldEditState editState = statefulAttributedText.getEditState();

    //  Get the text layout.
    FevMultiLineTextLayout textLayout = new FevMultiLineTextLayout(statefulAttributedText, getDataComponentData().getComponentFont());

    //  get the line number of the inser position.
    int lineNumberOfInsertionPosition = textLayout.getLineNumberOfInsertionPosition(editState.getCursorPosition());

    //  Get the total number of lines.
    int totalNumberLines = textLayout.getNumberLines();

    //  Get the number of visible lines in the edit spec.
    FevMultiLineTextEditSpec editSpec = statefulAttributedText.getEditSpec();
    int numberVisibleLines = editSpec.getNumberVisibleLines();

    //  Set the first visible line (which is lineNumberOfInsertionPosition - numberVisibleLines + 1, at least 0) into the edit state.
    int firstVisibleLine = lineNumberOfInsertionPosition - numberVisibleLines + 1;
    firstVisibleLine = (firstVisibleLine < 0) ? 0 : firstVisibleLine;
    editState = editState.updateFirstVisibleLine(firstVisibleLine);

    //  Update the stateful attributed text with the new edit state
    statefulAttributedText = statefulAttributedText.getCopyWithUpdatedEditState(editState);

    //  Update the vertical slider on the scroll bar
    getMultilLineTextDataComponent().getScrollBar().setNumberItems(totalNumberLines);
    getMultilLineTextDataComponent().getScrollBar().setFirstVisibleItem(firstVisibleLine);

    return statefulAttributedText;
  }

  @Override
  protected int actionMove(FevEvent fevEvent)
  {
    // The event must be a FevCommandEvent, because the cast happens before the command is checked.
    FevCommandEvent commandEvent = (FevCommandEvent) fevEvent;
    int command = fevEvent.getEventCommand();
    switch(command)
    {
      // Both commands are handled the same way. The amount moved comes from the event's wheel
      // click count.
      case FevEvent.NAV_VISIBLE_UP:
        getMultilLineTextDataComponent().moveVisibleItems(commandEvent.getNumberWheelClicks());
        break;

      case FevEvent.NAV_VISIBLE_DOWN:
        getMultilLineTextDataComponent().moveVisibleItems(commandEvent.getNumberWheelClicks());
        break;

      default:
        Log.fatal("Unknown navigation command: %d(%s)", command, FevEvent.eventCommandDescription(command));
        break;
    }

    // The thumb is updated after any move, even for an unknown command.
    getMultilLineTextDataComponent().getScrollBar().updateThumb();
    return ACCEPT;
  } // actionMove(FevEvent fevEvent)

  @Override
  protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest)
  {
    FevAtomicFieldPanelDataComponentMultiLineText multiLineTextPanel = getMultilLineTextDataComponent();
    FevMasterFormSet parentMasterFormSet = multiLineTextPanel.getParentAtomicFieldPanel().getParentMasterFormPanel().getParentMasterFormSet();

    //  If graphics editing has not yet ended, hide the form set and return.
    if(!pageGraphicsLocalRequest.isGraphicsEditingEnded())
    {
      parentMasterFormSet.setVisible(false);
      return STATE_WAITING;
    }

    //  Let the data component handle the graphics reply.
    multiLineTextPanel.handleReportGraphicsReply(pageGraphicsLocalRequest);

    //  Make the form set visible again.
    parentMasterFormSet.setVisible(true);
    parentMasterFormSet.setVisible(true);

    //  Reestablish the expanded state.
    return STATE_EXPANDED;
  } // handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest)

} // class FevMultiLineTextFieldComponentClerk
