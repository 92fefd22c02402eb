/*
 * Holds a selection page's display list whose contents come from the central machine through
 * requests carried by a filing assistant. Calling initialize queues a request for the table of
 * contents; the reply arrives later through handleIntializationRequestReply, which stores the TOC.
 * Until then size returns 0, while TOC lookups and panel width dereference the TOC and need the
 * reply first. get(i) queues a request for one member; handleGetRequestReply turns the returned
 * form containers into a form set supplied by the subclass, builds a panel for each top-level form
 * and shows only the top one. dispose terminates the assistant, ending its requests.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevFormChangedEvent;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Display list of form sets whose contents are requested from the central machine.
 * <p>
 * This class generally used for display lists that are associated with
 * selection pages
 */
public abstract class FevCentralFormSetDisplayList extends FevObject {

  private FevDisplayListTOC TOC; // This is the contents of the display list
                                 // itself - stored here for fast access
  protected FevDataEntryFormSetSelectionPage ownerSelectionPageData;
  /**
   * Carries every central request for this list and supplies the DB version reported by
   * getDBVersion.
   */
  protected FevAssignment assistant;

  private FevFormStackExpression contentsFormStackExpression;
  private FevTextBlockExpression contentsDescriptionExpression;

  /**
   * The owner page must be non-null: its clerk and list title are used immediately to create the
   * assistant.
   */
  public FevCentralFormSetDisplayList(
      FevDataEntryFormSetSelectionPage ownerSelectionPageData,
      FevFormStackExpression contentsFormStackExpression,
      FevTextBlockExpression contentsDescriptionExpression) {
    this.ownerSelectionPageData = ownerSelectionPageData;
    this.contentsFormStackExpression = contentsFormStackExpression;
    this.contentsDescriptionExpression = contentsDescriptionExpression;
    // Assign a filing assistant that carries this display list's requests
    this.assistant =
        ownerSelectionPageData.getFevClerk().assignTask(
            FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp(),
            FevString.format(
                "Gets displayList (%s)",
                ownerSelectionPageData.getListTitle()));
  }

  /**
   * Resets the assistant's DB version, then queues the contents request built from both
   * expressions and the given context; the TOC is not set here, only when the reply is handled.
   */
  public void initialize(FevExecutionContext executionContext) {
    this.assistant.reinitializeDBVersion();
    FevDisplayListCentralRequest request =
        new FevDisplayListCentralRequest(
            this.contentsFormStackExpression,
            this.contentsDescriptionExpression,
            executionContext);
    this.assistant.assignRequest(request);
  }

  public int getContentsDescriptionWidth(FevFont font) {
    return this.contentsDescriptionExpression.getWidthInPixels();
  }

  public FevDataEntryFormSetSelectionPage getOwnerSelectionPage() {
    return this.ownerSelectionPageData;
  }

  public FevDisplayListTOC getTOC() {
    return this.TOC;
  }

  /**
   * A null code returns -1 without touching the TOC; any other code needs the TOC to have arrived.
   */
  public int getIndexFromFormCode(FevString formCode) {
    if (formCode == null)
      return -1;
    return this.TOC.getIndexFromFormCode(formCode);
  }

  /**
   * Returns 0 until the contents reply has set the TOC.
   */
  public int size() {
    if (this.TOC == null)
      return 0;
    return this.TOC.size();
  }

  public FevString getFormType() {
    FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
    FevMasterForm contentsMasterForm =
        this.contentsFormStackExpression.getMasterFormFormStackPath()
            .getMasterFormOfTargetFormStackMembers(dbState); // Everybody is
                                                             // pointing to the
                                                             // same
                                                             // master form...
    return contentsMasterForm.getFormType();
  }

  /**
   * Walks each field of the master form for the given type and stops at the first field either
   * expression depends on; a master form with no fields gives false.
   */
  public boolean isDependentOnFormType(FevString formType, FevDBState dbState) {
    FevMasterForm masterForm =
        FevLocalMain.getLocalMain().getMasterForm(formType,
            FevLocalMain.getLocalMain().getDBState());
    for (int fieldIndex = 0; fieldIndex < masterForm.getNumberFields(); ++fieldIndex) {
      if (this.contentsFormStackExpression.isDependentOn(formType, fieldIndex, dbState)
        || this.contentsDescriptionExpression.isDependentOn(formType, fieldIndex, dbState))
        return true;
    }

    return false;
  }

  public void setTOC(FevDisplayListTOC TOC) {
    this.TOC = TOC;
  }

  public int getTOCEntryPixelHeight() {
    return this.contentsDescriptionExpression.getPixelSize().getHeight();
  }

  // This method is called when the display list receives its contents from the
  // central machine (Comes out of an initialization call)
  public void handleIntializationRequestReply(
      FevDisplayListCentralRequest displayListRequest) {
    FevDisplayListTOC tableOfContents = displayListRequest.getTOC();
    this.setTOC(tableOfContents);
  }

  protected abstract FevDataEntryFormSet getFormSet(FevPoint point);

  public void dispose() {
    if (this.assistant != null)
      this.assistant.terminate();
  }

  public int get(int i) {
    // This sends the request for member i; the reply is handled by
    // handleGetRequestReply, which instantiates and shows the form set
    FevGetDisplayListMemberCentralRequest getDisplayListMemberRequest =
        new FevGetDisplayListMemberCentralRequest(
            i);
    // Only queues the request; the member's form set is built later when the reply reaches
    // handleGetRequestReply.
    this.assistant.assignRequest(getDisplayListMemberRequest);
    return 22;
  }

  public FevDataEntryFormSet handleGetRequestReply(
      FevGetDisplayListMemberCentralRequest getDisplayListMemberRequest) {
    // Pull the data out of the request
    ArrayList<FevFormContainer> formSetContainers =
        getDisplayListMemberRequest.getFormSetMember();

    // Create a form set that will sit on top of the display list
    FevDataEntryFormSet fevDataEntryFormSet = this.getFormSet(null);
    // The form type comes from the form set's parent selection page and is the same for every
    // member built below.
    FevString formType = fevDataEntryFormSet.getParentSelectionPage().getFormType();
    // Stays null if the reply holds no containers, which is checked after the loop.
    FevString formCode = null;

    // Get the scale factor of the list
    double scaleFactor = this.ownerSelectionPageData.getScaleFactor();

    // Create the actual form panels on top of the form set
    for (FevFormContainer formContainer : formSetContainers) {
      FevDataEntryForm dataEntryForm = formContainer.getDataEntryForm();
      if (!(dataEntryForm instanceof FevTopLevelDataEntryForm)) {
        Log.fatal("Expecting FevTopLevelDataEntryForm. Found: %s", dataEntryForm.getClass());
      }

      FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntryForm;
      // Overwritten on each pass, so the set ends up with the last member's form code.
      formCode = topLevelDataEntryForm.getFormCode();

      // The form set's context is set up for this form before its panel is created and added.
      fevDataEntryFormSet.setUpContext(formType, formCode, topLevelDataEntryForm);
      topLevelDataEntryForm.createTopLevelDataEntryFormPanel(fevDataEntryFormSet);

      FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel =
          topLevelDataEntryForm.getDataEntryFormPanel();
      fevDataEntryFormSet.addFormPanel(topLevelDataEntryFormPanel);
    }

    // The last added form becomes the top: three containers give top index 2.
    fevDataEntryFormSet.setTopIndex(fevDataEntryFormSet.getNumberForms() - 1);
    // Sized to the top form before the list's scale factor is applied.
    fevDataEntryFormSet.setSizeToTop();
    fevDataEntryFormSet.setScaleFactor(scaleFactor);
    if (formCode == null)
      Log.fatal("Display list returned empty list ");

    fevDataEntryFormSet.setFormCode(formCode);
    FevTopLevelDataEntryForm topForm = fevDataEntryFormSet.getTopMember().getTopLevelDataEntryForm();
    // The top form's start procedure runs before the set is displayed.
    topForm.runStartProcedure();
    fevDataEntryFormSet.displayTopForm(); // We only want to have the top form
                                          // visible when we popup the form set

    return fevDataEntryFormSet;
  }

  /**
   * A null form code resolves to index -1, which is passed on to get unchanged.
   */
  public int get(FevString formCode) {
    int index = this.getIndexFromFormCode(formCode);
    return this.get(index);
  }

  public int getRequiredPanelWidth(FevPanel panel) {
    return this.TOC.getRequiredPanelWidth(panel);
  }

  public long getDBVersion() {
    return this.assistant.getLocalSession().getDBVersion();
  }

  /**
   * Returns null unless the last component of the contents stack path is a backward reference.
   */
  public FevReferenceLocation getReferenceLocation() {
    FevMasterFormFormStackPathComponent lastComponent =
        this.contentsFormStackExpression.getMasterFormFormStackPath().getLastComponent();
    if (!lastComponent.isBackwardReference())
      return null;
    return lastComponent.getReferenceLocation();
  }

  /**
   * Pushes the saved form into a fresh execution context, asks whether it would appear in the
   * contents stack, then queues a form changed event for the owner's clerk.
   */
  public void handleSavedFormNotification(FevTopLevelDataEntryForm topLevelDataEntryForm) {
    FevExecutionContext executionContext = new FevExecutionContext();
    executionContext.pushFormContext(topLevelDataEntryForm);
    this.contentsFormStackExpression.wouldFormAppearInStack(executionContext);
    FevFormChangedEvent formChangedEvent =
        new FevFormChangedEvent(
            (FevDataEntryFormSetSelectionClerk) this.getOwnerSelectionPage().getFevClerk(),
            topLevelDataEntryForm);
    FevLocalMain.getLocalMain().getEventHandler().putFevEventIntoQueue(
        formChangedEvent);
  }
}
