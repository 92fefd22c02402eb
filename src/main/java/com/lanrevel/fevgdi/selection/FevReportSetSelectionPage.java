/*
 * Shows a scrollable, paged list of the report master forms for the current period, and opens or
 * creates report sets from it. Construction runs the loader steps in a fixed order: report infos
 * are read into reportLists, a sorted TOC of rows is built from them, the page is sized from the
 * TOC and header text, and a scroll bar is attached. Mouse points become TOC row indices in
 * getStringIndexFromPoint, which select, isOnSelectionString and displayReportSet all share.
 * displayReportSet and newForm build FevReportSet panels, make them subordinate, and put their
 * clerks on the event chain. The header text is rebuilt with period and visible-range proxies on
 * every resize and scroll.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevReportSelectionClerk;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Widget panel driven by a FevReportSelectionClerk. Open report sets are kept as subordinate
 * panels whose ID string is a report form type.
 */
public class FevReportSetSelectionPage extends FevWidgetPanel {
  public static final String ID_REPORT_OPEN = "reportSelectionPanelOpen";
  public static final String ID_DESIGNER_LOCK_FLAG = "DesignerLockFlagID";
  /**
   * The lock and close button IDs are set by setUpLockDesignerAndCloseButton.
   */
  public static final int DESIGNER_LOCK_BUTTON_ID = 100;
  public static final int DESIGNER_CLOSE_BUTTON_ID = 101;
  /**
   * The page starts at 0.30, which is the same value as the iconification boundary set in the
   * constructor.
   */
  public static final double STARTING_SCALE_FACTOR = 0.30;
  private static final double MINIMUM_SCALE_FACTOR = 0.05;
  private static final double MAXIMUM_SCALE_FACTOR = 3;
  private static final double ICONIFICATION_SCALE_BOUNDARY = 0.30;

  private static final double ICONIFIED_SCALE_FACTOR = 0.10;
  private static final double MAXIMIZED_SCALE_FACTOR = 0.40;

  /**
   * Used for the grip border, the border stroke and the scroll bar's inset from the right edge.
   */
  public static final int BORDER_STROKE_WIDTH = 5;
  /**
   * Serves as the initial numberVisibleItems, as the row count given to createScrollBar and as the
   * scroll bar's item height in pixels.
   */
  private static final int NUMBER_LINES_PER_PAGE = 20;

  /**
   * Sets the page size for page numbers, the jump taken by next and previous, and the most rows
   * drawMasterFormDescriptions paints.
   */
  private static final int DEFAULT_NUMBER_ITEMS_PER_PAGE = 20;
  private static final int CLOSED_HEIGHT = 450;
  private static final int CLOSED_WIDTH = 650;

  private static final int TAB_HEIGHT = 30;

  private static final int TOP_MARGIN = 10;

  /**
   * LEFT_MARGIN is also the x position of every drawn row. With RIGHT_MARGIN it adds 25 to the
   * required width.
   */
  private static final int LEFT_MARGIN = 15;

  private static final int RIGHT_MARGIN = 10;

  private static final int BOTTOM_MARGIN = 10;

  private static final int TAB_OFFSET = 40;

  /**
   * Zero, but it is added when drawing and subtracted in the hit test, so changing it keeps rows
   * and click zones aligned.
   */
  private static final int HEADER_GAP = 0;

  /**
   * Padding left between the close button and the right edge. The hit test also subtracts it from
   * the mouse y.
   */
  private static final int CLOSE_BUTTON_PADDING = 3;

  /**
   * Default panel size, 500 by 640, given to the master form of each report made by newForm.
   */
  private static final int DEFAULT_WIDTH = 500;

  private static final int DEFAULT_HEIGHT = 640;

  private int numberItemsPerPage;

  /**
   * Header lines rebuilt by constructHeaderText and drawn one per header-font line by drawHeader.
   */
  private ArrayList<FevString> headerTextLines;

  /**
   * -1 means no row is selected. select only ever stores an index that the hit test accepted.
   */
  private int selectedIndex = -1;

  /**
   * Each inner list holds exactly one report info as built by initializeReportLists. Lookups
   * compare element 0's form type, so inner lists must never be empty.
   */
  private ArrayList<ArrayList<FevMasterFormInfo>> reportLists;

  /**
   * Sorted rows keyed by form type. Row indices here, not reportLists order, are what the hit
   * test, paging and drawing use. It is null until setUp runs.
   */
  private FevDisplayListTOC TOC;

  /**
   * Rows the page is sized for. It feeds getRequiredHeight and the scroll bar's maximum visible
   * count.
   */
  protected int numberVisibleItems;

  /**
   * Passed to the report iterator on each initializeReportLists call. It is false here, so void
   * reports are left out.
   */
  private boolean showVoids = false;

  private FevDimension sizeInCharacters;

  protected FevDimension savedSize;

  private FevStroke folderStroke = new FevStroke(1.0f, new FevColor(0, 0, 0, 30));

  /**
   * Widest header line in pixels plus 25. It is recomputed by constructHeaderText and used as a
   * lower bound on page width.
   */
  protected int headerWidth;

  private FevTextButton createReportButton;

  private FevTextButton showDeactivatedReportsButton;

  private FevTextButton lockDesignerButton;

  private FevVectorIconButton closeButton;

  /**
   * Starts true. The lock button is toggled exactly when this is false, and setDesignerLocked
   * keeps that pairing.
   */
  private boolean designerLocked = true;

  /**
   * normalFont renders every TOC row and its height fixes the row pitch in the hit test, so it
   * must be set before setUp.
   */
  protected FevFont normalFont;
  protected FevFont selectedFont;


  /**
   * The order of steps matters: fonts come before setUp because TOC rows use normalFont, the clerk
   * comes before the buttons that are handed getFevClerk(), and numberVisibleItems comes before
   * setUp, which reads it for height and scroll bar.
   */
  public FevReportSetSelectionPage(FevClerkedPanel parentClerkedPanel) {
    super(parentClerkedPanel);

    FevFont headerFont = FevFont.getFormeverBoldSansSerifFont();
    headerFont = headerFont.getCopyWithChangedColor(FevColor.getReportPageHeaderFontColor());
    setHeaderFont(headerFont);


    FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont();
    buttonFont = buttonFont.getCopyWithChangedColor(FevColor.getReportSelectorPageHeaderButtonFontColor());

    setButtonFont(buttonFont);

    setUpIcon("icon_pencil_graph",FevColor.getReportSelectorPageHeaderColor(),getMessageLayoutID());

    setGripBorderWidth(BORDER_STROKE_WIDTH);

    numberItemsPerPage = DEFAULT_NUMBER_ITEMS_PER_PAGE;
    
    normalFont = FevFont.getFormeverSansSerifFont();
    normalFont = normalFont.getCopyWithChangedColor(FevColor.getNormalFontColor());
    
    selectedFont = FevFont.getFormeverFont();
    selectedFont = selectedFont.getCopyWithChangedColor(FevColor.getFieldSelectedColor());

    setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getReportSelectorPageHeaderColor()));

    setBackgroundColor(FevColor.getReportBackgroundColor());

    setOpaque(true);

    // Sizing here runs setButtonPositions before any button exists. Its null checks make that a
    // no-op.
    this.setSize(new FevDimension(CLOSED_WIDTH, 480));


    FevClerk clerk = new FevReportSelectionClerk(this);
    this.setFevClerk(clerk);


    // The buttons must exist before setUp, because sizing through setSize repositions them.
    setUpButtons();
    setUpLockDesignerAndCloseButton();

    numberVisibleItems = NUMBER_LINES_PER_PAGE;
    setUp();

    setScaleFactor(STARTING_SCALE_FACTOR);
    setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
    setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
    setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
    setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
    setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

    // Forces the clerk into the open state so isOpen reports true right after construction.
    this.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);

    this.setVisible(true);
  }

  /**
   * Each step needs the one before it. The TOC is built from reportLists, sizing reads TOC widths
   * and header text that depends on TOC size, and the scroll bar is placed by the resulting width
   * and header height.
   */
  public void setUp() {
    initializeReportLists();
    setUpTOC();
    setSizeOfReportSelectionPage();
    setUpScrollBar();
  }

  public int getNumberVisibleItems() {
    return numberVisibleItems;
  }

  public boolean isDesignerLocked() {
    return designerLocked;
  }

  /**
   * Flips the lock button only when its toggle disagrees with the new flag, so toggled always
   * means unlocked. Unlike toggleDesignerLock, it does not store director state.
   */
  public void setDesignerLocked(boolean designerLocked) {
    this.designerLocked = designerLocked;

    if (designerLocked) {
      if (lockDesignerButton.isToggled()) {
        lockDesignerButton.toggle();
      }
    } else {
      if (!lockDesignerButton.isToggled()) {
        lockDesignerButton.toggle();
      }
    }
  }

  /**
   * Inverts the flag and persists it through storeDirectorState, but leaves the lock button's
   * toggle state as it is.
   */
  public void toggleDesignerLock() {
    designerLocked = !designerLocked;
    FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
  }

  @Override
  public FevDimension getSizeInNominalCharacters() {
    return sizeInCharacters;
  }

  @Override
  public void setSizeInNominalCharacters(FevDimension sizeInCharacters) {
    this.sizeInCharacters = sizeInCharacters;
  }

  /**
   * The create button fires a new-master-form event of report kind. The deactivated-reports button
   * fires COMMAND_DISPLAY and, when toggled, shows the hide text. Both route through this panel's
   * clerk.
   */
  private void setUpButtons() {
    FevNewMasterFormEvent createReportEvent = new FevNewMasterFormEvent(FevMasterForm.MASTER_FORM_KIND_REPORT);

    FevString createReportButtonText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "Create report button text");

    createReportButton = new FevTextButton(this, createReportButtonText,
            FevColor.getReportPageHeaderButtonColor(), createReportEvent, getFevClerk());

    createReportButton.setTextFont(getButtonFont());

    FevCommandEvent showDeactivatedReportsEvent = new FevCommandEvent(FevEvent.COMMAND_DISPLAY);

    FevString showDeactivatedReportButtonText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "ShowDeactivatedReportButtonText");

    FevString hideDeactivatedReportButtonText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "HideDeactivatedReportButtonText");


    showDeactivatedReportsButton = new FevTextButton(this, showDeactivatedReportButtonText,
            FevColor.getReportPageHeaderButtonColor(), showDeactivatedReportsEvent, getFevClerk());

    showDeactivatedReportsButton.setToggle(hideDeactivatedReportButtonText, null, null, null);

    showDeactivatedReportsButton.setTextFont(getButtonFont());

    // The create button starts hidden and only setOpen makes it visible.
    setButtonVisibility(false);

  }

  /**
   * Builds a close-X icon button at 0.4 scale and a lock button that carries no event. Both are
   * tagged with IDs. The lock button's toggled face shows the unlocked text in a different font
   * color.
   */
  private void setUpLockDesignerAndCloseButton() {
    FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(FevColor.getReportSelectorPageHeaderColor()),
            FevColor.getReportPageHeaderButtonColor());

    buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));

        closeButton = new FevVectorIconButton(this, buttonIcon, this.getFevClerk(), null);

    closeButton.setScaleFactor(0.4f);

    closeButton.setButtonID(DESIGNER_CLOSE_BUTTON_ID);

    closeButton.setVisible(true);

    closeButton.setBackgroundColor(FevColor.getReportSelectorPageHeaderColor());

    lockDesignerButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
            "LockText"), FevColor.getReportPageHeaderButtonColor(), null, this.getFevClerk());

    lockDesignerButton.setTextFont(getButtonFont());

    lockDesignerButton.setToggle(FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
            "unlockedText"), FevColor.getReportSetPageHeaderButtonFontColor(), null, null);

    lockDesignerButton.setButtonID(DESIGNER_LOCK_BUTTON_ID);
    // Brings the new button into step with designerLocked, since a fresh button starts untoggled,
    // which reads as locked.
    if (!designerLocked) {
      lockDesignerButton.toggle();
    }

    lockDesignerButton.setVisible(true);
  }

  /**
   * The create button sits at x 5, and the close button sits flush right at y 0. The lock button
   * goes 5 pixels left of the close button. For example, width 650 and scaled close width 20 give
   * close x 627, and a lock width of 80 gives lock x 542.
   */
  private void setButtonPositions() {

    int startHeight = getHeaderButtonY();

    if (createReportButton != null) {
      createReportButton.setPosition(5, startHeight);
    }

    // Both right-hand buttons are checked because the lock button's x is derived from the close
    // button's position.
    if ((closeButton != null) && (lockDesignerButton != null)) {
      closeButton.setPosition(this.getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,
              0);

      lockDesignerButton.setPosition(closeButton.getX() - lockDesignerButton.getWidth() - 5, startHeight);
    }
  }

  private void setButtonVisibility(boolean visible) {
    createReportButton.setVisible(visible);
  }

  /**
   * Walks every master form info for the current period and keeps only those of report kind, each
   * wrapped in its own one-element list in iterator order. With no reports the result is empty,
   * which leaves the TOC empty too.
   */
  private void initializeReportLists() {
    FevMasterFormInfoIterator masterFormInfoIterator = new FevMasterFormInfoIterator(FevLocalMain.getLocalMain().getCurrentPeriodIndex(), showVoids);

    reportLists = new ArrayList<ArrayList<FevMasterFormInfo>>();

    while (masterFormInfoIterator.hasNext()) {
      FevMasterFormInfo masterFormInfo = masterFormInfoIterator.next();

      int masterFormKind = masterFormInfo.getMasterFormKind();
      boolean isReport = masterFormKind == FevMasterForm.MASTER_FORM_KIND_REPORT;

      if (isReport) {
        ArrayList<FevMasterFormInfo> masterFormList = new ArrayList<FevMasterFormInfo>();
        masterFormList.add(masterFormInfo);
        reportLists.add(masterFormList);
      }
    }
  }

  /**
   * Adds one row per report showing its form name in normalFont and keyed by form type, then
   * sorts. After the sort, row i no longer matches reportLists index i, so later lookups go by
   * form type.
   */
  private void setUpTOC() {
    TOC = new FevDisplayListTOC();

    for (ArrayList<FevMasterFormInfo> setOfReports : reportLists) {
      FevString formName = setOfReports.get(0).getFormName();
      FevString formType = setOfReports.get(0).getFormType();

      FevTextBlock formNameTextBlock = new FevTextBlock(formName, normalFont);

      TOC.addMember(formName, formType, formNameTextBlock);
    }

    TOC.sort();
  }

  /**
   * Works because displayReportSet gives each opened set an ID string equal to its TOC form type.
   */
  public boolean isDisplayed(FevString formCode) {
    return getSubordinatePanelByID(formCode) != null;
  }

  /**
   * Finds the open set by its form type and logs fatally if it is absent. It then disposes it and
   * clears the report panel from each master form listed under that type. A form type missing from
   * reportLists skips that cleanup.
   */
  public void disposeDisplayedPanel(FevReportSet reportSet) {
    FevString reportSetFormType = reportSet.getFormType();

    FevReportSet reportSetToBeRemoved = (FevReportSet) getSubordinatePanelByID(reportSetFormType);

    if (reportSetToBeRemoved == null) {
      Log.fatal("Attempt to remove clerkedPanel not being displayed " + reportSet + " Form code: " + reportSetFormType);
    }

    disposeSubordinatePanel(reportSet);

    ArrayList<FevMasterFormInfo> reportMasterFormInfos = getPossiblyNullReportListFromFormType(reportSetFormType);

    if (reportMasterFormInfos != null) {
      for (FevMasterFormInfo masterFormInfo : reportMasterFormInfos) {
        masterFormInfo.getMasterForm().removeReportPanel();
      }
    }
  }

  @Override
  public void setFixedSize() {
    setSizeOfReportSelectionPage();
  }

  /**
   * Width is the larger of the TOC-based width and the header width. constructHeaderText runs in
   * between so the max uses a fresh headerWidth. Height comes from getRequiredHeight and is then
   * capped by the ratio below.
   */
  public void setSizeOfReportSelectionPage() {
    int pageWidth = getRequiredWidth();

    constructHeaderText();

    pageWidth = Math.max(pageWidth, headerWidth);

    int pageHeight = getRequiredHeight();

    // Limit the height so the page keeps a fixed width-to-height ratio
    if (pageWidth < 0.75036496f * pageHeight) {
      pageHeight = (int) ((float) pageWidth / 0.75036496f);
    }

    this.setSize(new FevDimension(pageWidth, pageHeight));
  }

  private FevDisplayListTOC getTOC() {
    return TOC;
  }

  /**
   * Makes a new unpositioned report set holding one panel built from the first master form of that
   * type, with panel creation flagged false, unlike newForm. The set's form type comes from the
   * master form's form code, and the panel's clerk is put in display state.
   */
  private FevReportSet getReportSetFromFormType(FevString selectedFormType) {
    ArrayList<FevMasterFormInfo> reportMasterFormInfos = getReportListFromFormType(selectedFormType);

    FevReportSet reportSet = new FevReportSet(this, null);

    FevMasterFormInfo masterFormInfo = reportMasterFormInfos.get(0);
    FevMasterForm masterForm = masterFormInfo.getMasterForm();

    FevReportPanel reportPanel = null;

    reportPanel = masterForm.createReportPanel(reportSet, false);

    reportSet.addReportPanel(reportPanel);

    reportSet.setFormType(masterForm.getFormCode());

    reportSet.displayTopForm();

    reportPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

    return reportSet;
  }

  /**
   * Same as the nullable lookup, but it logs fatally when no list matches.
   */
  private ArrayList<FevMasterFormInfo> getReportListFromFormType(FevString formType) {
    ArrayList<FevMasterFormInfo> reportList = getPossiblyNullReportListFromFormType(formType);

    if (reportList == null) {
      Log.fatal("Master form list not found for form type: %s", formType);
    }

    return reportList;
  }

  /**
   * Linear scan returning the first list whose first entry's form type equals the argument, or
   * null if none does.
   */
  private ArrayList<FevMasterFormInfo> getPossiblyNullReportListFromFormType(FevString formType) {
    for (ArrayList<FevMasterFormInfo> reportList : reportLists) {
      if (reportList.get(0).getFormType().equals(formType)) {
        return reportList;
      }
    }

    return null;
  }

  /**
   * Collects the top panel of each subordinate FevReportSet and skips other panel kinds. A null
   * subordinate list yields an empty result.
   */
  private ArrayList<FevReportPanel> getReportPanels() {
    ArrayList<FevReportPanel> reportPanels = new ArrayList<FevReportPanel>();

    ArrayList<FevClerkedPanel> subordinatePanels = getSubordinatePanels();

    if (subordinatePanels == null) {
      return reportPanels;
    }

    for (FevClerkedPanel subordinatePanel : subordinatePanels) {
      if (subordinatePanel instanceof FevReportSet) {
        FevReportSet reportSet = (FevReportSet) subordinatePanel;

        FevReportPanel reportPanel = reportSet.getTopMember();
        reportPanels.add(reportPanel);
      }
    }

    return reportPanels;
  }

  /**
   * Flattens each open report's master form followed by its sub master forms, excluding postings.
   * The same form can appear twice if shared.
   */
  public ArrayList<FevMasterForm> getReportMasterFormsBeingEdited() {
    ArrayList<FevReportPanel> reportPanels = this.getReportPanels();

    ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();

    for (FevReportPanel reportPanel : reportPanels) {
      FevMasterForm masterForm = reportPanel.getMasterForm();

      masterForms.add(masterForm);

      ArrayList<FevMasterForm> subMasterForms = masterForm.getSubMasterFormsNotIncludingPostings();

      for (FevMasterForm subMasterForm : subMasterForms) {
        masterForms.add(subMasterForm);
      }
    }

    return masterForms;
  }

  /**
   * For each open report, it releases the name reservation keyed by the top panel's ID and form
   * name, then disposes the set. The loop runs over a fresh local list, so disposals do not
   * disturb the iteration.
   */
  public void shredReportMasterFormsBeingEdited() {
    ArrayList<FevReportPanel> reportPanels = this.getReportPanels();

    for (FevReportPanel reportPanel : reportPanels) {
      FevReportSet reportSet = reportPanel.getParentReportSet();

      int panelID = reportSet.getTopMember().getPanelID();
      FevString reportName = reportSet.getFormNameOfTopMember();
      FevLocalMain.getLocalMain().removeMasterFormNameReservation(panelID, reportName);
      disposeDisplayedPanel(reportSet);
    }
  }

  /**
   * Includes sub master form names, since it reads getReportMasterFormsBeingEdited.
   */
  public ArrayList<FevString> getReportNamesBeingEdited() {
    ArrayList<FevString> reportNamesBeingEdited = new ArrayList<FevString>();
    ArrayList<FevMasterForm> reportMasterFormsBeingEdited = getReportMasterFormsBeingEdited();

    for (FevMasterForm reportMasterForm : reportMasterFormsBeingEdited) {
      reportNamesBeingEdited.add(reportMasterForm.getFormName());
    }

    return reportNamesBeingEdited;
  }

  public boolean isOpen() {
    return this.getFevClerk().getCurrentMachineState() == FevClerk.STATE_OPEN;
  }

  /**
   * Shows the create button, re-sizes, turns the border on, and switches the background to white
   * instead of the report background set by the constructor.
   */
  public void setOpen() {
    setOpaque(true);
    setButtonVisibility(true);

    setSizeOfReportSelectionPage();

    setBackgroundColor(FevColor.Color_Fev_White);

    setBorderStrokeVisibility(true);

    this.repaint();
  }

  /**
   * Clicks off any row return early, leaving the previous selection unchanged.
   */
  public void select(FevPoint mousePoint) {
    int selectedStringIndex = getStringIndexFromPoint(mousePoint);

    if (selectedStringIndex == -1) {
      return;
    }

    selectedIndex = selectedStringIndex;

    this.repaint();
  }

  public void closeActiveSubClerkPanel(FevClerkedPanel fevClerkedPanel) {
    disposeSubordinatePanel(fevClerkedPanel);
  }

  /**
   * Returns null when the click misses a row or that form type is already open. Otherwise it
   * returns a one-element list holding the newly shown set.
   */
  public ArrayList<FevReportSet> displayReportSet(FevPoint mousePoint) {
    int selectedStringIndex = getStringIndexFromPoint(mousePoint);

    if ((selectedStringIndex < 0) || (selectedStringIndex >= getTOC().size())) {
      return null;
    }

    FevString selectedFormType = getTOC().getFormType(selectedStringIndex);

    FevReportSet reportSet = (FevReportSet) getSubordinatePanelByID(selectedFormType);

    if (reportSet != null) {
      return null;
    }

    reportSet = getReportSetFromFormType(selectedFormType);

    // The ID is set to the TOC form type so isDisplayed and disposeDisplayedPanel can find this
    // set later.
    reportSet.setIDString(new FevString(selectedFormType));

    reportSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);

    display(reportSet);

    // Positioning runs after display, once the set has been made subordinate.
    reportSet.setPositionToMakesSurePanelIsVisible();

    ArrayList<FevReportSet> addedPanels = new ArrayList<FevReportSet>();
    addedPanels.add(reportSet);

    return addedPanels;
  }

  /**
   * Creates an unsaved report master form stamped with the current period and central version,
   * named from the prefix plus the first free numeric suffix. For example, "Report " and 3 give
   * "Report 3", with form type REPORT_FORM_PREFIX plus that name. It opens the form at the mouse
   * point in editing, bypassing display().
   */
  public void newForm(FevPoint mousePoint) {
    FevMasterForm reportMasterForm = new FevMasterForm();

    reportMasterForm.setNewMasterForm(true);

    int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

    long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();

    FevDBState dbState = new FevDBState(periodIndex, version);

    reportMasterForm.setDBState(dbState);

    reportMasterForm.setMasterFormKind(FevMasterForm.MASTER_FORM_KIND_REPORT);
    reportMasterForm.setMasterFormSpecialRole(1003);

    // The prefix message text "Report " keeps its trailing space so the suffix reads as a separate
    // word.
    FevString unsetReportNamePrefix = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "UnsetReportNamePrefix");

    int firstAvailableReportNumericSuffix =
            FevLocalMain.getLocalMain().getFirstAvailableReportNumericSuffixOfDefaultNamedReports(unsetReportNamePrefix);

    FevString unsetReportName = unsetReportNamePrefix.concat(new FevString(firstAvailableReportNumericSuffix));
    FevString reportFormType = new FevString(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX).concat(unsetReportName);

    reportMasterForm.setFormType(reportFormType);

    reportMasterForm.constructAndAddFormNameField(unsetReportName);

    FevReportSet reportSet = new FevReportSet(this, mousePoint);

    reportSet.setFormType(reportFormType);

    FevReportField.addReportFieldToNewMasterForm(reportMasterForm);

    reportMasterForm.setPanelSize(new FevDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    FevReportPanel reportPanel = reportMasterForm.createReportPanel(reportSet, true);

    reportSet.addReportPanel(reportPanel);

    // After the panel is added, the set's form type and, below, its ID are emptied, so it does not
    // carry the generated form type.
    reportSet.setFormType(FevString.EMPTY);

    reportSet.displayTopForm();

    // Final clerk states are NEW for the panel. The set goes to EDITING and is set to NEW again
    // after it joins the event chain.
    reportPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_NEW);

    reportSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);

    reportSet.setIDString(FevString.EMPTY);

    makePanelSubordinateAndDisplayOnFevOffice(reportSet);

  
    reportSet.getFevClerk().putClerkOnEventChain();

    reportSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_NEW);

    reportSet.setVisible(true);
  }

  /**
   * Empty protected hook that display calls before attaching the set. Subclasses may override it
   * to adjust the set first.
   */
  protected void prepareToDisplay(FevReportSet reportSet) {

  }

  /**
   * Does nothing if a subordinate with this form type is already shown. Otherwise it runs the
   * hook, attaches the set, puts its clerk on the event chain and shows it.
   */
  private void display(FevReportSet reportSet) {
    FevString formType = reportSet.getFormType();

    if (isDisplayed(formType)) {
      return;
    }

    prepareToDisplay(reportSet);

    makePanelSubordinateAndDisplayOnFevOffice(reportSet);

    reportSet.getFevClerk().putClerkOnEventChain();

    reportSet.setVisible(true);
  }

  /**
   * With rows present, the header uses the proxied message, which fills in period and visible
   * range. An empty TOC gets the plain header. Each token becomes a header line, and headerWidth
   * ends as the widest line plus 25.
   */
  private void constructHeaderText() {
    FevString listTitle;

    if ((TOC != null) && (TOC.size() > 0)) {
      listTitle = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "ReportSelectionHeader", getProxyMap());

    } else {
      listTitle = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "ReportEmptySelectionHeader");
    }

    FevStringTokenizer tokenizer = new FevStringTokenizer(listTitle);

    headerTextLines = new ArrayList<FevString>();

    headerWidth = 0;

    while (tokenizer.hasMoreTokens()) {
      FevString line = tokenizer.nextToken();

      headerWidth = (int) Math.max(headerWidth, getHeaderFont().getFloatBoundingDimensionOfSingleLineString(line).width);

      headerTextLines.add(line);
    }

    headerWidth += 25;

    // Buttons are repositioned because this runs on every scroll and size change and may follow a
    // width change.
    setButtonPositions();
  }

  @Override
  public void setSize(FevDimension newSize) {
    super.setSize(newSize);

    setButtonPositions();
  }

  /**
   * Maps period and visible-range proxies. The range is 1-based: first visible 0 with 20 visible
   * gives "1" and "20", and first 20 gives "21" and "40". Without a scroll bar only the period is
   * mapped.
   */
  public HashMap<FevString, FevString> getProxyMap() {

    HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();

    int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

    FevString currentPeriod;

    currentPeriod = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(currentPeriodIndex);

    proxyMap.put(new FevString("~current period~"), currentPeriod);

    getCurrentPageNumber();

    FevScrollBar scrollBar = getScrollBar();

    if (scrollBar != null) {
      FevString firstVisibleString = new FevString(scrollBar.getFirstVisibleItem() + 1);
      proxyMap.put(new FevString("~firstVisible~"), firstVisibleString);

      int lastVisible = scrollBar.getFirstVisibleItem() + scrollBar.getNumberVisibleItems();

      FevString lastVisibleString = new FevString(lastVisible);
      proxyMap.put(new FevString("~lastVisible~"), lastVisibleString);
    }

    return proxyMap;
  }

  public int getHeaderWidth() {
    return headerWidth;
  }

  /**
   * Takes the widest row in nominal characters, at least 400, raised to headerWidth, plus 25 for
   * margins. For example, a widest row of 300 gives 400 + 25 = 425.
   */
  protected int getRequiredWidth() {

    int maxWidth = 400;

    for (int i = 0; i < TOC.size(); i++) {
      FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(i);
      int lineWidth = lineTextBlock.getSizeInNominalCharacters().getWidth();
      maxWidth = Math.max(lineWidth, maxWidth);
    }

    maxWidth = Math.max(headerWidth, maxWidth);

    return maxWidth + LEFT_MARGIN + RIGHT_MARGIN;
  }

  /**
   * Allows 20 pixels per visible row plus 5. For example, a 60 pixel header and 20 rows give 465.
   */
  protected int getRequiredHeight() {
    return getHeaderHeight() + (getNumberVisibleItems() * 20) + 5;
  }

  /**
   * @param mousePoint coordinates of the mouse when it was pressed in the panel.
   */
  public boolean isOnSelectionString(FevPoint mousePoint) {
    int selectedStringIndex = getStringIndexFromPoint(mousePoint);

    return selectedStringIndex != -1;
  }

  /**
   * @param point coordinates of the mouse when it was pressed in the panel.
   */

  protected int getStringIndexFromPoint(FevPoint point) {
    float relativeIndex = (point.getY() - HEADER_GAP - getHeaderHeight() - CLOSE_BUTTON_PADDING) /
            normalFont.getHeight();

    if (relativeIndex < 0) {
      return -1;
    }

    if (getScrollBar() == null) {
      return -1;
    }

    if (TOC == null) {
      return -1;
    }

    int absoluteIndex = ((int) relativeIndex) + getScrollBar().getFirstVisibleItem();

    if (absoluteIndex >= TOC.size()) {
      return -1;
    }

    FevTextBlock lineTextBlock = TOC.getDescriptionTextBlock(absoluteIndex);
    FevDimension blockSize = lineTextBlock.getSizeInPixels();
    int lineWidth = blockSize.getWidth();

    if (point.getX() > lineWidth + 100) {
      return -1;
    }

    return absoluteIndex;
  }

  /**
   * Page is first visible / per-page + 1, so first visible 40 with 20 per page is page 3. An empty
   * TOC or missing scroll bar gives 1.
   */
  protected int getCurrentPageNumber() {
    int numberLines = 0;

    if (TOC != null) {
      numberLines = TOC.size();
    }

    int pageNumber;

    if ((numberLines > 0) && (getScrollBar() != null)) {
      pageNumber = getScrollBar().getFirstVisibleItem() / numberItemsPerPage + 1;
    } else {
      pageNumber = 1;
    }

    return pageNumber;
  }

  /**
   * Ceiling division: 45 rows at 20 per page gives 2, plus 1 for the remainder, which is 3. Empty
   * gives 1. It reads TOC directly, so setUp must have run.
   */
  protected int getCurrentNumberPages() {
    int numberLines = TOC.size();

    int numberPages;

    if (numberLines > 0) {
      numberPages = numberLines / numberItemsPerPage;

      if ((numberLines % numberItemsPerPage) > 0) {
        numberPages++;
      }
    } else {
      numberPages = 1;
    }

    return numberPages;
  }

  /**
   * Same arithmetic as the two methods above, combined into a dictionary label. A non-empty TOC
   * needs the scroll bar, which setUpScrollBar creates whenever rows exist.
   */
  protected FevString getCurrentPageNumberLabel() {
    int numberLines = TOC.size();

    int pageNumber;
    int numberPages;

    if (numberLines > 0) {
      pageNumber = getScrollBar().getFirstVisibleItem() / numberItemsPerPage + 1;

      numberPages = numberLines / numberItemsPerPage;

      if ((numberLines % numberItemsPerPage) > 0) {
        numberPages++;
      }
    } else {
      pageNumber = 1;
      numberPages = 1;
    }

    return FevSpecializedFormeverDictionary.getCurrentDictionary().getCurrentPageNumberLabel(pageNumber, numberPages);
  }

  @Override
  public void moveVisibleItems(int numberOfLinesToMove) {
    Log.logIfScrollBarDebugOn("Selection page to move: %d", numberOfLinesToMove);

    if (getScrollBar() == null) {
      Log.fatal("Attempt to move visible items with a null scroll bar.");
    }

    int firstVisibleItem = getScrollBar().getFirstVisibleItem();

    int numberItems = getScrollBar().getNumberItems();
    int numberVisibleItems = getScrollBar().getNumberVisibleItems();

    int lastVisibleItem = firstVisibleItem + numberVisibleItems;

    int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;

    if (updatedLastVisibleItem > (numberItems - 1)) {
      numberOfLinesToMove -= (updatedLastVisibleItem - numberItems);

      Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d",
              updatedLastVisibleItem, numberItems, numberOfLinesToMove);

    } else if ((firstVisibleItem + numberOfLinesToMove) < 0) {
      numberOfLinesToMove = -firstVisibleItem;

      Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d", numberOfLinesToMove);
    }

    getScrollBar().update(numberOfLinesToMove);

    // The header is rebuilt because its visible-range proxies change with scrolling.
    constructHeaderText();

    this.repaint();
  }

  public void next() {
    moveVisibleItems(numberItemsPerPage);
  }

  public void previous() {
    moveVisibleItems(-numberItemsPerPage);

    this.repaint();
  }

  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);

    setUpScrollBar();
  }

  /**
   * Skipped when there are no rows, so an empty page has no scroll bar; this is why the hit test
   * and paging check for null. The bar is created once and then only updated with item count,
   * right side, item height, and a position inside the border just below the header. For example,
   * width 650, bar 15 and border 5 give x 630.
   */
  private void setUpScrollBar() {
    if ((TOC == null) || (TOC.size() == 0)) {
      return;
    }

    int maximumNumberVisibleItems = getNumberVisibleItems();

    FevScrollBar scrollBar = getScrollBar();

    if (scrollBar == null) {
      this.createScrollBar(this, NUMBER_LINES_PER_PAGE, maximumNumberVisibleItems, true, this.getHeaderColor());
    }

    int x = this.getWidth() - getScrollBar().getWidth() - getBorderStrokeWidth();
    int y = this.getHeaderHeight();

    getScrollBar().setNumberItems(TOC.size());
    getScrollBar().setOnRight(true);
    getScrollBar().setItemHeightInPixels(NUMBER_LINES_PER_PAGE);
    getScrollBar().setPosition(x, y);
  }

  public FevColor getHeaderColor() {
    return FevColor.getReportSelectorPageHeaderColor();
  }

  public int getBorderStrokeWidth() {
    return BORDER_STROKE_WIDTH;
  }

  @Override
  protected void actualBecomingNonIconified() {
    super.actualBecomingNonIconified();

    // Iconifying clears the background fill, and restoring puts the report background back.
    this.setBackgroundFill(new FevFill(FevColor.getReportBackgroundColor()));
  }

  @Override
  protected void actualBecomingIconified() {
    super.actualBecomingIconified();

    this.setBackgroundFill(null);
  }

  @Override
  public void paintFevPanel(FevG2D g2D) {
    g2D.pushState();

    drawHeader(g2D);

    drawMasterFormDescriptions(g2D);

    g2D.popState();
  }

  /**
   * Stacks header lines at x 5, one header-font height apart, starting from the header title y.
   */
  private void drawHeader(FevG2D g2D) {
    paintHeader(g2D, getHeaderColor());

    if (headerTextLines != null) {
      for (int i = 0; i < headerTextLines.size(); i++) {
        FevString headerLine = headerTextLines.get(i);

        g2D.drawString(headerLine, getHeaderFont(),
                5.0f, getHeaderTitleY() + getHeaderFont().getHeight() * i);
      }
    }
  }

  /**
   * An empty TOC shows the empty-list message one font height below the header. Otherwise it draws
   * up to numberItemsPerPage rows from the first visible item, advancing y by each row's pixel
   * height. For example, first 40 with 45 rows draws rows 40 to 44.
   */
  private void drawMasterFormDescriptions(FevG2D g2D) {
    FevFont font = normalFont;

    float startY = getHeaderHeight() + HEADER_GAP;

    if (TOC.size() == 0) {
      FevString s = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EmptyReportSelectionMessage");

      g2D.drawString(s, font, LEFT_MARGIN, font.getHeight() + startY);

    } else {

      int firstVisibleItem = getScrollBar().getFirstVisibleItem();

      int itemIndex = 0;
      int maxIndex = Math.min(firstVisibleItem + numberItemsPerPage, TOC.size());

      float y = startY;

      for (itemIndex = firstVisibleItem; itemIndex < maxIndex; itemIndex++) {
        FevTextBlock textBlock = TOC.getDescriptionTextBlock(itemIndex);

        textBlock.draw(g2D, LEFT_MARGIN, y);

        y += textBlock.getSizeInPixels().getHeight();
      }
    }
  }

  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
    if (proxyName.equalsIgnoreCase("~current period~")) {
      return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
    }

    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Must match the ^layout:^ name in MESSAGE_SCRIPT, since every message lookup in this class
   * passes this ID.
   */
  public static String getMessageLayoutID() {
    return "ReportSetSelectionPageMessages";
  }

  @Override
  public String getHelpMemoID() {
    // Matches the layout name at the start of the context help memo script.
    return "ReportSetSelectionPageContextHelp";
  }

  /**
   * Message keys here are the ones looked up through getMessageText. The header message carries
   * the three proxies supplied by getProxyMap.
   */
  private static final String MESSAGE_SCRIPT =
          "^layout:ReportSetSelectionPageMessages^" +
                  "^view:messages^" +

                  "^message:IconifiedText0:REPORT^" +
                  "^message:IconifiedText1:DESIGNS^" +
                  "^message:UnsetReportNamePrefix:Report ^" +

                  "^message:ClosedReportSelectionTabText:REPORT\nDESIGNS^" +

                  "^message:EmptyReportSelectionMessage:THERE ARE CURRENTLY NO REPORTS^" +

                  "^message:ReportSelectionHeader:REPORTS       ~current period~  Showing ~firstVisible~ TO ~lastVisible~^" +

                  "^message:ReportEmptySelectionHeader:REPORTS^" +

                  "^message:Create report button text:CREATE REPORT^" +
                  "^message:ShowDeactivatedReportButtonText:SHOW DEACTIVATED REPORTS^" +
                  "^message:HideDeactivatedReportButtonText:HIDE DEACTIVATED REPORTS^" +
                  "^message:lockText: LOCKED ^" +
                  "^message:unlockedText:UNLOCKED^" +
                  "^/view^" +
                  "^/layout^";

  /**
   * Each memo helper builds a layout memo from a script name, displays it with 12, and makes the
   * memo's clerk the end of the event chain so it receives events first.
   */
  public void displayNotInFormDesignModeMemo() {
    FevLayoutMemo memo = new FevLayoutMemo(this, "cannotCreateNewReportOutsideFormDesignMode");

    this.displayMemo(memo, 12);
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
  }

  public void displayNotEnoughRightsToCreateNewReportMemo() {
    FevLayoutMemo memo = new FevLayoutMemo(this, "notEnoughRightsToCreateNewReport");

    this.displayMemo(memo, 12);
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
  }

  public void displayCannotCreateReportAsPeriodIsLockedMemo() {
    FevLayoutMemo memo = new FevLayoutMemo(this, "cannotCreateReportAsPeriodIsLocked");

    this.displayMemo(memo, 12);
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
  }

  public void displayCannotCreateReportAsDesignerIsLockedMemo() {
    FevLayoutMemo memo = new FevLayoutMemo(this, "cannotCreateReportAsDesignerIsLocked");

    this.displayMemo(memo, 12);
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
  }

  /**
   * The ^layout:^ names in these memo scripts are the IDs passed by the matching display memo
   * helpers above.
   */
  public static String MEMO_SCRIPT_CANNOT_CREATE_NEW_REPORT_OUTSIDE_SYSTEM_DESIGN_MODE =
          "^layout:cannotCreateNewReportOutsideFormDesignMode^" +
                  "^view:memo^" +

                  "^group:body:indent;3:backgroundColor;transparent^" +

                  "\nTo:      " + "^Director:DirectorName:salutation^ " +
                  "\nFrom:    " + "^Vemp:vempDepartment:random:Data Entry Department^ " +
                  "\nSubject: " + "Creating a new report" + "\n" +

                  "\nWe're sorry but you are not in 'Form Design' mode." +

                  "\n\n\nTo create new reports, or to be able to post" +
                  "\nchanges to an existing report, please enter" +
                  "\nadmin mode and go to the Form Design section" +
                  "\nof the Admin Operations widget.^/group^" + "^/view^" + "^/layout^";

  public static FevString getStaticMemoScriptCannotCreateNewReportOutsideFormDesignMode() {
    return new FevString(MEMO_SCRIPT_CANNOT_CREATE_NEW_REPORT_OUTSIDE_SYSTEM_DESIGN_MODE);
  }

  public static String MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_REPORT =
          "^layout:notEnoughRightsToCreateNewReport^" +
                  "^view:memo^" +

                  "^group:body:indent;3:backgroundColor;transparent^" +

                  "\nTo:      " + "^Director:DirectorName:salutation^ " +
                  "\nFrom:    " + "^Vemp:vempDepartment:random:Data Entry Department^ " +
                  "\nSubject: " + "Creating a new report" + "\n" +

                  "\nWe're sorry but your Executive Director" +
                  "\nhas not authorized you to create new report." +
                  "\nPlease consult with your Executive Director" +
                  "\nif you require that right.^/group^" + "^/view^" + "^/layout^";

  public static FevString getStaticMemoScriptNotEnoughRightsToCreateNewReport() {
    return new FevString(MEMO_SCRIPT_NOT_ENOUGH_RIGHTS_TO_CREATE_NEW_REPORT);
  }

  public static String MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_PERIOD_IS_LOCKED =
          "^layout:cannotCreateReportAsPeriodIsLocked^" +
                  "^view:memo^" +

                  "^group:body:indent;3:backgroundColor;transparent^" +

                  "\nTo:      " + "^Director:DirectorName:salutation^ " +
                  "\nFrom:    " + "^Vemp:vempDepartment:random:Data Entry Department^ " +
                  "\nSubject: " + "Creating a new report" + "\n" +

                  "\nWe're sorry but the current accounting period ~current period~" +
                  "\nis locked and no data entry or form design is allowed." +
                  "\nPlease consult with your Executive Director" +
                  "\nif you need the period to be unlocked.^/group^" + "^/view^" + "^/layout^";

  public static FevString getStaticMemoScriptCannotCreateReportAsPeriodIsLocked() {
    return new FevString(MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_PERIOD_IS_LOCKED);
  }

  public static String MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_DESIGNER_IS_LOCKED =
          "^layout:cannotCreateReportAsDesignerIsLocked^" +
                  "^view:memo^" +

                  "^group:body:indent;3:backgroundColor;transparent^" +

                  "\nTo:      " + "^Director:DirectorName:salutation^ " +
                  "\nFrom:    " + "^Vemp:vempDepartment:random:Data Entry Department^ " +
                  "\nSubject: " + "Creating a new report" + "\n" +

                  "\nWe're sorry but the report designer is locked." +
                  "\nYou can unlock the designer by going to the report" +
                  "\nselection page and clicking the LOCKED button to change it to" +
                  "\nUNLOCKED." +
                  "\n\nPlease make sure that you want to create a report in ~current period~" +
                  "\nas any report added can only be used in this and subsequent periods.\n" +
                  "^/group^" + "^/view^" + "^/layout^";

  public static FevString getStaticMemoScriptCannotCreateReportAsDesignerIsLocked() {
    return new FevString(MEMO_SCRIPT_CANNOT_CREATE_REPORT_AS_DESIGNER_IS_LOCKED);
  }

  /**
   * Holds separate groups for the iconified and expanded states of the widget, nested inside the
   * body group.
   */
  public static String MEMO_SCRIPT_REPORT_SET_SELECTION_PAGE_CONTEXT_HELP =
          "^layout:ReportSetSelectionPageContextHelp^" +
                  "^view:memo^" +

                  "^group:body:indent;3:backgroundColor;transparent^" +

                  "\n" +
                  "^group:helpMemoIconifiedGroup^" +
                  "This is the report designer widget. It is presently iconified." +
                  "\nYou can expand it by double clicking or by zooming it out." +
                  "\nWhile it is iconified you can drag it with either the left or right mouse buttons." +
                  "\n\nFor further information about its use, expand this and ~ALT_KEY~-click it.\n" +
                  "^/group^" +

                  "^group:helpMemoNotIconifiedGroup^" +
                  "This is the report designer widget. You use it to create new reports" +
                  "\n\nwith the 'CREATE NEW REPORT' button. " +
                  "\nAlternatively you can edit existing reports by clicking on their name in the list." +
                  "\n\nThis is a designer tool and is not normally visible." +
                  "\nWhen you create or edit a Report the report designer will appear with the necessary" +
                  "\ntools to construct the reports you need to run your business.\n" +
                  "^/group^" +

                  "^/group^" + "^/view^" + "^/layout^";

  public static FevString getStaticMemoReportSetSelectionPageContextHelp() {
    return new FevString(MEMO_SCRIPT_REPORT_SET_SELECTION_PAGE_CONTEXT_HELP);
  }
}
