/*
 * Drives the data-entry GUI on behalf of an import script. It places the importer panel, opens
 * selection pages and new forms for a master form, moves focus between top-level and sub-form
 * fields, types characters, files forms and switches accounting periods. Every action sent through
 * the event handler is dispatched on the AWT event thread, then blocks in
 * waitForEventHandlingCompletion until a reply is read from the shared message pipe, so actions
 * run strictly one after another. The robot keeps the current selection page, top-level form,
 * list-field label and sub-form panel between calls. bringImporterToFrontLeft must run before any
 * form is created, because it sets the importer position that forms are placed against.
 */
package com.lanrevel.fevgdi.event.robot;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.local.management.FevImporterScriptMessage;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.importer.FevImportScript;
import com.lanrevel.fevgdi.importer.FevImportScriptExecutionException;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevEntityDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevTransactionDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

/**
 * Holds the navigation state an import script builds up as it runs, so successive script steps act
 * on the page, form and sub-form opened by earlier steps.
 */
public class FevRobot extends FevObject {

  /**
   * Reused while the script keeps creating forms of the same form type; it is replaced only when
   * the type changes or a period change disposes it.
   */
  private FevDataEntryFormSetSelectionPage currentDataEntryFormSetSelectionPage = null;
  private FevTopLevelDataEntryForm currentTopLevelDataEntryForm = null;
  /**
   * Non-null once createSubForm has run, and it switches setFocusOnField to look up fields in the
   * newest sub form of this list field instead of the top-level form.
   */
  private FevString currentListFieldLabel = null;
  /**
   * When set, getCurrentDataEntryFormPanel returns this panel in preference to the top-level
   * panel.
   */
  private FevDataEntrySubFormPanel currentDataEntrySubFormPanel = null;

  private FevImportScript importScript;
  private FevPipe<FevImporterScriptMessage> messagePipe;
  /**
   * Set only by bringImporterToFrontLeft, and read when positioning the selection page and each
   * new form.
   */
  private FevPoint importerPosition;
  /**
   * Passed to newForm, so forms are created at the same scale as the importer.
   */
  private double importerScaleFactor;

  /**
   * Only stores its arguments; the importer position and scale stay unset until
   * bringImporterToFrontLeft is called.
   */
  public FevRobot(FevImportScript importScript, FevPipe<FevImporterScriptMessage> messagePipe) {
    this.importScript = importScript;
    this.messagePipe = messagePipe;
  }

  public FevPipe<FevImporterScriptMessage> getMessagePipe() {
    return messagePipe;
  }

  /**
   * Resets the importer to scale 1.0, pins it to the left edge and centres it vertically. For
   * example, a canvas 800 high with an importer 600 high gives y = (800 - 600) / 2 = 100. Always
   * returns 1.
   */
  public int bringImporterToFrontLeft() {
    FevImporter importer = importScript.getParentImporter();
    importerScaleFactor = 1.0;
    // The scale is applied before getScaledHeight is read, so the centring uses the height at
    // scale 1.0.
    importer.setScaleFactor(importerScaleFactor);
    FevCanvas canvas = FevLocalMain.getLocalMain().getFevCanvas();
    int x = 0;
    int y = (canvas.getHeight() - importer.getScaledHeight()) / 2;
    importerPosition = new FevPoint(x, y);
    importer.setPosition(importerPosition);
    return 1;
  }

  /**
   * Opens a fresh top-level form of the master form's type. The selection page is rebuilt only
   * when none exists or its form type differs, and any previous top-level panel is disposed first.
   * The new form sits 30 pixels to the right of the importer at y = 0. For example, an importer at
   * x = 0 with a scaled width of 400 gives x = 430. Returns 0.
   */
  public int createAndDisplayNewDataEntryForm(FevMasterForm masterForm) {
    if ((currentDataEntryFormSetSelectionPage == null) || (!currentDataEntryFormSetSelectionPage.getFormType().equals(masterForm.getFormType()))) {
      // The old page of a different type is disposed before the replacement is built, so only one
      // robot-owned selection page exists at a time.
      if (currentDataEntryFormSetSelectionPage != null) {
        currentDataEntryFormSetSelectionPage.dispose();
        currentDataEntryFormSetSelectionPage = null;
      }
      currentDataEntryFormSetSelectionPage = createNewDataEntryFormSetSelectionPage(masterForm.getFormType());
      currentDataEntryFormSetSelectionPage.setVisible(true);
      currentDataEntryFormSetSelectionPage.setPosition(importerPosition);
      currentDataEntryFormSetSelectionPage.setScaleFactor(0.4);
      // The page is shown small and moved to layer -90 of its parent, so the importer and the new
      // form are drawn over it.
      currentDataEntryFormSetSelectionPage.getFevGDIParent().setLayer(currentDataEntryFormSetSelectionPage, -90);
    }
    if (getTopLevelDataEntryFormPanel() != null) {
      getTopLevelDataEntryFormPanel().dispose();
    }
    // Reads importerPosition, so calling this before bringImporterToFrontLeft dereferences null
    // here.
    FevPoint position = new FevPoint(importerPosition.getX(), 0);
    FevImporter importer = importScript.getParentImporter();
    position = position.translate(importer.getScaledWidth() + 30, 0);
    currentTopLevelDataEntryForm = currentDataEntryFormSetSelectionPage.newForm(position, importerScaleFactor);
    // A new form has no sub form yet, so the sub-form panel and list-field label are cleared, and
    // focus lookups go back to the top-level form.
    currentDataEntrySubFormPanel = null;
    currentListFieldLabel = null;
    // With show-work off, the form set is still driven through events but kept hidden.
    if (importScript.isShowWork()) {
      getFormSet().setVisible(true);
    } else {
      getFormSet().setVisible(false);
    }
    return 0;
  }

  public FevDataEntryFormSetSelectionPage getCurrentDataEntryFormSetSelectionPage() {
    return currentDataEntryFormSetSelectionPage;
  }

  /**
   * Takes the first displayed form set of the current page. It needs a current page with at least
   * one displayed form set.
   */
  private FevDataEntryFormSet getFormSet() {
    return currentDataEntryFormSetSelectionPage.getDisplayedDataEntryFormSets().get(0);
  }

  /**
   * Null both when no form has been created and when the form has no panel, as reported by
   * getPossiblyNullDataEntryFormPanel.
   */
  public FevTopLevelDataEntryFormPanel getTopLevelDataEntryFormPanel() {
    if (currentTopLevelDataEntryForm == null) {
      return null;
    }
    return currentTopLevelDataEntryForm.getPossiblyNullDataEntryFormPanel();
  }

  /**
   * The sub-form panel set by createSubForm takes precedence, so callers act on the sub form the
   * script is filling.
   */
  public FevDataEntryFormPanel getCurrentDataEntryFormPanel() {
    if (currentDataEntrySubFormPanel != null) {
      return currentDataEntrySubFormPanel;
    }
    return getTopLevelDataEntryFormPanel();
  }

  /**
   * Goes through the panel rather than the stored form, so it needs a live top-level panel.
   */
  private FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
    return getTopLevelDataEntryFormPanel().getTopLevelDataEntryForm();
  }

  /**
   * Re-enters the script's current period with force set. Through changePeriods this disposes the
   * robot's page and form panel and waits for the period-change reply.
   */
  public void stop() throws FevImportScriptExecutionException {
    FevFiscalCalendar fevFiscalCalendar = FevLocalMain.getLocalMain().returnFiscalCalendar();
    FevString periodName = fevFiscalCalendar.getPeriodRefByPeriodIndex(importScript.getCurrentPeriodIndex()).getPeriodName();
    changePeriods(periodName, true);
  }

  /**
   * Looks the field up by label in the top-level form, makes its panel clerk the active sub-clerk
   * and tells it that it gained focus as if from the keyboard. The returned field is fetched again
   * by index from the form. Once a sub form exists, the lookup goes to setFocusOnSubFormField.
   */
  public FevField setFocusOnField(FevString fieldLabel) {
    Log.logIfImporterDebugOn("Setting focus on field %s.", fieldLabel);
    if (currentListFieldLabel == null) {
      FevField field = getTopLevelDataEntryForm().getFieldFromFormForImporting(fieldLabel);
      int indexOfFieldGainingFocus = field.getIndexInForm();
      FevFieldPanelClerk fieldClerkGainingFocus = getTopLevelDataEntryFormPanel().getClerkOfFieldFromIndex(indexOfFieldGainingFocus);
      getTopLevelDataEntryFormPanel().getFevClerk().setActiveSubClerk(fieldClerkGainingFocus);
      fieldClerkGainingFocus.gainingFocusDueToKeyBoardEvent();
      return getTopLevelDataEntryForm().getFieldFromForm(indexOfFieldGainingFocus);
    }
    return setFocusOnSubFormField(fieldLabel);
  }

  /**
   * Always targets the last entry of the current list field, which is the sub form most recently
   * appended by createSubForm. The clerk is found by the field's index inside that sub form, so
   * labels are resolved per sub form, not per top-level form.
   */
  private FevField setFocusOnSubFormField(FevString fieldLabel) {
    FevTopLevelDataEntryForm topLevelDataEntryForm = getTopLevelDataEntryForm();
    FevField field = topLevelDataEntryForm.getFieldFromFormForImporting(currentListFieldLabel);
    // The cast assumes the label given to createSubForm names a list field.
    FevListField listField = (FevListField) field;
    int indexOfLast = listField.size() - 1;
    FevDataEntrySubForm dataEntrySubForm = listField.get(indexOfLast);
    FevDataEntrySubFormPanel dataEntrySubFormPanel = dataEntrySubForm.getDataEntrySubFormPanel();
    int indexOfFieldInSubFormGainingFocus = dataEntrySubForm.getIndexOfFieldFromForm(fieldLabel);
    FevFieldPanelClerk fieldClerkGainingFocus = dataEntrySubFormPanel.getClerkOfFieldFromIndex(indexOfFieldInSubFormGainingFocus);
    dataEntrySubFormPanel.getFevClerk().setActiveSubClerk(fieldClerkGainingFocus);
    fieldClerkGainingFocus.gainingFocusDueToKeyBoardEvent();
    // The returned field is taken from the sub form behind currentDataEntrySubFormPanel, using the
    // index found in the last list entry.
    return currentDataEntrySubFormPanel.getDataEntrySubForm().getFieldFromForm(indexOfFieldInSubFormGainingFocus);
  }

  /**
   * Turns the character into an automation-flagged input event, sends it to the event handler on
   * the AWT thread and blocks until the reply arrives. Returns 0 on success, or -1 if the wait is
   * interrupted.
   */
  public int enterChar(FevChar c) throws FevImportScriptExecutionException {
    int inputType = c.getInputTypeForImport();
    // An input type of -1 is expected to have been rejected before the script reaches this call.
    if (inputType == -1) {
      Log.fatal("Bad input type should have been caught earlier");
    }
    FevInputEvent inputEvent = new FevInputEvent(inputType, c);
    Log.logIfImporterDebugOn("Sending char: %s", c);
    // The flag marks the event as script-generated for the event handler.
    inputEvent.setAutomationGenerated(true);
    FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(inputEvent);
    return waitForEventHandlingCompletion();
  }

  public int enterEnterChar() throws FevImportScriptExecutionException {
    // Enter is sent as an INPUT_ENTER event, with a space as its character payload.
    FevInputEvent inputEvent = new FevInputEvent(FevInputEvent.INPUT_ENTER, FevChar.SPACE);
    inputEvent.setAutomationGenerated(true);
    Log.logIfImporterDebugOn("Sending enter char");
    FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(inputEvent);
    return waitForEventHandlingCompletion();
  }

  /**
   * Posts the form through a COMMAND_POST event that carries the script's line information, then
   * waits for the reply. Only after a successful wait is the form set shredded. If the wait
   * throws, the exception propagates and no shredding happens.
   */
  public int file(FevString lineNumberInfo) throws FevImportScriptExecutionException {
    FevCommandEvent postEvent = new FevCommandEvent(FevEvent.COMMAND_POST);
    postEvent.setAutomationLineInfo(lineNumberInfo);
    FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(postEvent);
    int returnCode = waitForEventHandlingCompletion();
    // Shred the form set once it has been filed
    FevString code = getFormSet().getTopLevelFormPanelBeingEdited().getContainingTopLevelForm().getFormCode();
    Log.logIfImporterDebugOn("Robot is shredding form set for: %s", code);
    getFormSet().getFevClerk().shred();
    return returnCode;
  }

  /**
   * Appends a new sub form to the named list field through its list panel's add handler and caches
   * the panel of the new entry. The entry is the last one, at index size - 1: a list holding 2 sub
   * forms gets a third at index 2. Later focus calls go to this sub form. Returns 1.
   */
  public int createSubForm(FevString listFieldLabel) {
    currentListFieldLabel = listFieldLabel;
    FevField field = currentTopLevelDataEntryForm.getFieldFromFormForImporting(currentListFieldLabel);
    FevListField listField = (FevListField) field;
    listField.getListPanel().handleAdd();
    currentDataEntrySubFormPanel = listField.getListPanel().getSubFormContainerTower().getClerkOfSubFormContainer(listField.size() - 1).getSubFormContainer().getDataEntrySubFormPanel();
    return 1;
  }

  /**
   * Disposes the robot's top-level panel and selection page, clears the form state, records the
   * new period index on the script and dispatches a period-change event carrying the force flag.
   * The next createAndDisplayNewDataEntryForm then builds a new page, whose transaction title
   * reads the period index stored here.
   */
  public int changePeriods(FevString periodName, boolean force) throws FevImportScriptExecutionException {
    FevLocalFrame.setWaitCursor();

    if (getTopLevelDataEntryFormPanel() != null) {
      getTopLevelDataEntryFormPanel().dispose();
    }
    if (currentDataEntryFormSetSelectionPage != null) {
      currentDataEntryFormSetSelectionPage.dispose();
    }
    currentDataEntryFormSetSelectionPage = null;
    currentDataEntrySubFormPanel = null;
    currentTopLevelDataEntryForm = null;
    // The period is looked up by name, and its index is stored on the script before the event is
    // dispatched.
    FevAccountingPeriodRef periodRef = FevLocalMain.getLocalMain().returnFiscalCalendar().getPeriodRefByPeriodName(periodName);
    importScript.setCurrentPeriodIndex(periodRef.getPeriodIndex());
    try {
      FevPeriodChangeEvent periodChangeEvent = new FevPeriodChangeEvent(periodRef);
      periodChangeEvent.setForce(force);
      FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(periodChangeEvent);
    } finally {
      FevLocalFrame.setNormalCursor();
    }
    return waitForEventHandlingCompletion();
  }

  /**
   * Static, so the counter is shared by every robot in the process. It counts every wait made so
   * far, and each reply's signal count is compared with it.
   */
  private static int signalCount = 0;

  /**
   * Reads one reply from the message pipe while holding the pipe lock. Command 10 returns 0, and
   * commands 101 and 12 throw FevImportScriptExecutionException carrying the command. Any other
   * command is passed to Log.fatal and -1 is returned. An interrupted read also returns -1.
   */
  public int waitForEventHandlingCompletion() throws FevImportScriptExecutionException {
    FevImporterScriptMessage scriptMessage = null;
    // The pre-increment sits inside a log argument, but Java evaluates arguments before the call,
    // so the counter advances on every wait whether or not importer debug logging is on.
    Log.logIfImporterDebugOn("Robot waiting for event handling finished signal. Expecting : %d", ++signalCount);
    messagePipe.seizePipeLock();
    try {
      scriptMessage = messagePipe.get();
      // A second message still left in the pipe is only logged. It stays queued, so the next wait
      // may read a reply meant for this one.
      if (!messagePipe.isEmpty()) {
        Log.logIfImporterDebugOn("Cannot have two events in pipe at same time.");
      }
    } catch (InterruptedException e) {
      return -1;
    } finally {
      // The lock is released in finally, so the interrupted path that returns -1 does not leave
      // the pipe locked.
      messagePipe.releasePipeLock();
    }
    // A signal-count mismatch is only logged, and the command in the message is still acted on.
    if (scriptMessage.getSignalCount() != signalCount) {
      Log.logIfImporterDebugOn("Robot expected %d received %d", signalCount, scriptMessage.getSignalCount());
    }
    int messageCommand = scriptMessage.getImporterCommand();
    if (messageCommand == 10) {
      Log.logIfImporterDebugOn("Robot received event handling finished event. %d", scriptMessage.getSignalCount());
      return 0;
    } else if (messageCommand == 101) {
      Log.logIfImporterDebugOn("Robot received importer command cancel message. Throwing exception.");
      throw new FevImportScriptExecutionException(messageCommand);
    } else if (messageCommand == 12) {
      Log.logIfImporterDebugOn("Robot received importer command stopped with errors message. Throwing exception.");
      throw new FevImportScriptExecutionException(messageCommand);
    }
    Log.fatal("Invalid script message. %d", messageCommand);
    return -1;
  }

  /**
   * Fetches the master form for the type under the script's database state and builds an entity or
   * transaction selection page, depending on isEntityMasterForm. It then registers the page with
   * the office as a managed sub-panel and makes the page's clerk the office's active sub-clerk, so
   * the page receives the events that follow.
   */
  private FevDataEntryFormSetSelectionPage createNewDataEntryFormSetSelectionPage(FevString formType) {
    FevMasterForm masterForm = FevLocalMain.getLocalMain().getMasterForm(formType, importScript.getDBState());
    FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = null;
    if (masterForm.isEntityMasterForm()) {
      dataEntryFormSetSelectionPage = getEntityDataEntryFormSetSelectionPage(masterForm);
    } else {
      dataEntryFormSetSelectionPage = getTransactionDataEntryFormSetSelectionPage(masterForm);
    }
    FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(dataEntryFormSetSelectionPage);
    FevLocalMain.getLocalMain().getFevOffice().getFevClerk().setActiveSubClerk(dataEntryFormSetSelectionPage.getFevClerk());
    return dataEntryFormSetSelectionPage;
  }

  /**
   * Builds a selection page that lists the whole master form, including voided entries, with a
   * text block per row. The block shows the form code at nominal character point (3, 0) and then
   * the first usable description field.
   */
  private FevDataEntryFormSetSelectionPage getEntityDataEntryFormSetSelectionPage(FevMasterForm masterForm) {
    FevDBState dbState = importScript.getDBState();
    FevMasterFormFormStackPathComponent component = new FevMasterFormFormStackPathComponent(masterForm, 3, FevReferenceLocation.WHOLE_FORM_REFERENCE_LOCATION, true);
    new FevStatefulText(masterForm.getFormName(), 0);
    FevStatefulText listTitle = new FevStatefulText(masterForm.getFormName(), 0);
    FevFormStackExpression contentsFormStackExpression = new FevFormStackExpression(null);
    // The stack path is built on a default expression and then wrapped in a new expression with
    // the remaining settings. The first expression serves only as the source of the starting path.
    FevMasterFormFormStackPath masterFormFormStackPath = contentsFormStackExpression.getMasterFormFormStackPath().getCopyWithAddedComponent(component, 3);
    contentsFormStackExpression = new FevFormStackExpression(null, masterFormFormStackPath, null, 2, false, false);
    contentsFormStackExpression.setIncludeVoidsFlag(true);

    FevTextBlockTerm formCodeTextBlockTerm = new FevTextBlockTerm(null, 100);
    FevMasterFormFieldPath formCodeMasterFormFieldPath = new FevMasterFormFieldPath();
    int formCodeWidth;
    FevCodeAncillaryData codeAncillaryData = masterForm.getFevCodeField().getCodeAncillaryData();
    FevCodeDataComponentData codeDataComponentData = codeAncillaryData.getDataComponentData();
    // The form-code column width comes from the code field's layout under the script's database
    // state, and the description is placed after it.
    formCodeWidth = codeDataComponentData.getSizeCalculatedFromSpecAndLayout(dbState).getWidth();
    int indexOfFormCode = masterForm.getFevCodeField().getIndexInForm();
    FevTextBlockExpression contentsDescriptionExpression = new FevTextBlockExpression(null);
    FevMasterFormFieldPathComponent formCodeMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfFormCode, false);
    formCodeMasterFormFieldPath = formCodeMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(formCodeMasterFormFieldPathComponent, 4);
    FevFieldExpression formCodeFieldExpression = new FevFieldExpression(contentsDescriptionExpression, formCodeMasterFormFieldPath);
    formCodeTextBlockTerm.setFieldExpression(formCodeFieldExpression);
    formCodeTextBlockTerm.setPosition(FevFont.convertNominalCharacterPointToPixels(new FevPoint(3, 0)));
    contentsDescriptionExpression.addTextBlockTerm(formCodeTextBlockTerm);

    FevTextBlockTerm descriptionTextBlockTerm = new FevTextBlockTerm(null, 100);
    FevMasterFormFieldPath descriptionMasterFormFieldPath = new FevMasterFormFieldPath();
    FevField formNameField = masterForm.getFieldFromFormForImporting(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
    int formNameIndex = formNameField.getIndexInForm();
    int directorNameIndex = masterForm.getFieldFromFormForImporting(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR).getIndexInForm();
    // Only the first non-voided description field is used, skipping the form-name and
    // entry-director fields, which are matched by index. If no field qualifies, the block holds
    // just the form code and keeps its default pixel size.
    for (FevField field : masterForm.getFieldList()) {
      if (field.isVoided()) {
        continue;
      }
      if (!field.isDescription()) {
        continue;
      }
      if ((field.getIndexInForm() == formNameIndex) || (field.getIndexInForm() == directorNameIndex)) {
        continue;
      }
      int indexOfDescriptionField = field.getIndexInForm();
      FevMasterFormFieldPathComponent descriptionMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfDescriptionField, false);
      descriptionMasterFormFieldPath = descriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(descriptionMasterFormFieldPathComponent, 4);
      FevFieldExpression directorGroupDescriptionFieldExpression = new FevFieldExpression(contentsDescriptionExpression, descriptionMasterFormFieldPath);
      descriptionTextBlockTerm.setFieldExpression(directorGroupDescriptionFieldExpression);
      // This position is in pixels, not converted from nominal characters: a code width of 60 puts
      // the description at x = 100.
      descriptionTextBlockTerm.setPosition(new FevPoint(formCodeWidth + 40, 0));
      contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
      // The block width adds 70 pixels to the code width plus the description field's own width.
      // For example, 60 + 70 + 200 gives 330, and the block's height is kept as it was.
      int textBlockWidth = formCodeWidth + 70 + field.getFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState).getWidth();
      contentsDescriptionExpression.setPixelSize(new FevDimension(textBlockWidth, contentsDescriptionExpression.getPixelSize().getHeight()));
      break;
    }
    FevString iconTitle = new FevString("IMPORT");
    int tabPosition = 0;
    int numberTabs = 0;
    int periodStatus = 100;
    FevDataEntryFormSetSelectionPage formSetSelectionPage = new FevEntityDataEntryFormSetSelectionPage(FevLocalMain.getLocalMain().getFevOffice(),
        contentsFormStackExpression,
        contentsDescriptionExpression, iconTitle, listTitle.getText(), null, tabPosition, numberTabs, periodStatus, false, null, null);
    return formSetSelectionPage;
  }

  /**
   * Builds the transaction selection page in the same way as the entity page, but keys rows by the
   * transaction sequence-number field. It titles the page with the form's transaction type and the
   * script's current period name.
   */
  private FevDataEntryFormSetSelectionPage getTransactionDataEntryFormSetSelectionPage(FevMasterForm masterForm) {
    FevDBState dbState = importScript.getDBState();
    FevMasterFormFormStackPathComponent component = new FevMasterFormFormStackPathComponent(masterForm, 3, FevReferenceLocation.WHOLE_FORM_REFERENCE_LOCATION, true);
    new FevStatefulText(masterForm.getFormName(), 0);
    FevStatefulText listTitle = new FevStatefulText(masterForm.getFormName(), 0);
    FevFormStackExpression contentsFormStackExpression = new FevFormStackExpression(null);
    FevMasterFormFormStackPath masterFormFormStackPath = contentsFormStackExpression.getMasterFormFormStackPath().getCopyWithAddedComponent(component, 3);
    contentsFormStackExpression = new FevFormStackExpression(null, masterFormFormStackPath, null, 3, false, false);
    contentsFormStackExpression.setIncludeVoidsFlag(true);

    FevTextBlockTerm formCodeTextBlockTerm = new FevTextBlockTerm(null, 100);
    FevMasterFormFieldPath formCodeMasterFormFieldPath = new FevMasterFormFieldPath();
    // The cast requires the sequence-number field to be a FevSequenceCode, whose form code sets
    // the description offset below.
    FevSequenceCode sequenceNumberField = (FevSequenceCode) masterForm.getFieldFromFormForImporting(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
    FevString formCode = sequenceNumberField.getFormCode();
    int indexOfFormCode = sequenceNumberField.getIndexInForm();
    FevTextBlockExpression contentsDescriptionExpression = new FevTextBlockExpression(null);
    FevMasterFormFieldPathComponent formCodeMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfFormCode, false);
    formCodeMasterFormFieldPath = formCodeMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(formCodeMasterFormFieldPathComponent, 4);
    FevFieldExpression formCodeFieldExpression = new FevFieldExpression(contentsDescriptionExpression, formCodeMasterFormFieldPath);
    formCodeTextBlockTerm.setFieldExpression(formCodeFieldExpression);
    formCodeTextBlockTerm.setPosition(FevFont.convertNominalCharacterPointToPixels(new FevPoint(3, 0)));
    contentsDescriptionExpression.addTextBlockTerm(formCodeTextBlockTerm);

    FevTextBlockTerm descriptionTextBlockTerm = new FevTextBlockTerm(null, 100);
    FevMasterFormFieldPath descriptionMasterFormFieldPath = new FevMasterFormFieldPath();

    boolean descriptionFound = false;
    // Takes the first non-voided description field other than the form-name and entry-director
    // fields, which are matched by label here rather than by index.
    for (FevField field : masterForm.getFieldList()) {
      if (field.isVoided()) {
        continue;
      }
      if (!field.isDescription()) {
        continue;
      }
      if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)) {
        continue;
      }
      if (field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR)) {
        continue;
      }
      int indexOfDescriptionField = field.getIndexInForm();
      FevMasterFormFieldPathComponent descriptionMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfDescriptionField, false);
      descriptionMasterFormFieldPath = descriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(descriptionMasterFormFieldPathComponent, 4);
      FevFieldExpression descriptionFieldExpression = new FevFieldExpression(contentsDescriptionExpression, descriptionMasterFormFieldPath);
      descriptionTextBlockTerm.setFieldExpression(descriptionFieldExpression);
      // The offset is the form code's length plus 5, in nominal character units converted to
      // pixels. A 4-character code puts the description at nominal x = 9.
      descriptionTextBlockTerm.setPosition(FevFont.convertNominalCharacterPointToPixels(new FevPoint(formCode.length() + 5, 0)));
      contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
      // The width charges 10 pixels per offset character plus the field's own width. For example,
      // (4 + 5) * 10 + 200 = 290.
      int textBlockWidth = ((formCode.length() + 5) * 10) + field.getFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState).getWidth();
      contentsDescriptionExpression.setPixelSize(new FevDimension(textBlockWidth, contentsDescriptionExpression.getPixelSize().getHeight()));
      descriptionFound = true;
      break;
    }
    // With no qualifying description field, the entry timestamp is shown in that slot, formatted
    // by a timestamp format spec. In this case the block's pixel size is left at its default.
    if (!descriptionFound) {
      FevMasterFormFieldPath timestampMasterFormFieldPath = new FevMasterFormFieldPath();
      FevField timeDateStamp = masterForm.getFieldFromFormForImporting(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
      int indexOfTimestampField = timeDateStamp.getIndexInForm();
      FevMasterFormFieldPathComponent timestampMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfTimestampField, false);
      timestampMasterFormFieldPath = timestampMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(timestampMasterFormFieldPathComponent, 4);
      FevFieldExpression timestampFieldExpression = new FevFieldExpression(contentsDescriptionExpression, timestampMasterFormFieldPath);
      descriptionTextBlockTerm.setTextBlockTermReportFormatSpec(new FevTimestampTextBlockTermReportFormatSpec());
      descriptionTextBlockTerm.setFieldExpression(timestampFieldExpression);
      descriptionTextBlockTerm.setPosition(FevFont.convertNominalCharacterPointToPixels(new FevPoint(formCode.length() + 5, 0)));
      contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
    }

    int tabPosition = 0;
    int numberTabs = 0;
    FevString transactionTypeLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE;
    // The transaction-type field supplies the transaction-type string passed to the page, so it
    // must be a FevTransactionType; any other class is reported through Log.fatal.
    FevField transactionTypeField = masterForm.getFieldFromFormForImporting(transactionTypeLabel);
    if (!(transactionTypeField instanceof FevTransactionType)) {
      Log.fatal("Expecting FevTransactionType. Found: %s", transactionTypeField.getClassName());
    }
    FevTransactionType transactionTypeObject = (FevTransactionType) transactionTypeField;
    FevString transactionType = transactionTypeObject.getTransactionTypeString();
    FevString iconTitle = new FevString("IMPORT");
    int periodIndex = importScript.getCurrentPeriodIndex();
    // The period name is read from the period index recorded on the script, which changePeriods
    // updates.
    FevString periodName = FevLocalMain.getLocalMain().returnFiscalCalendar().getNameOfPeriod(periodIndex);
    int periodStatus = 100;
    FevDataEntryFormSetSelectionPage formSetSelectionPage = new FevTransactionDataEntryFormSetSelectionPage(FevLocalMain.getLocalMain().getFevOffice(),
        contentsFormStackExpression,
        contentsDescriptionExpression, null, iconTitle, listTitle.getText(), transactionType, periodName, tabPosition, numberTabs, periodStatus, false, null, null);
    return formSetSelectionPage;
  }

}
