/*
 * Root panel of the local desktop. It owns every top-level widget, builds them for either a normal
 * accounting period or the fiscal-calendar admin mode, and saves their layout per period inside
 * the director state. openFevOfficeForPeriod creates the widgets, then either replays the stored
 * period state or lays the widgets out from scratch and stores that layout at once. periodChange
 * stores the leaving period's layout before it disposes everything. Points move between canvas
 * space and office space through affineTransform plus the office position, and one canvas-sized
 * off-screen buffer is redrawn and copied to the canvas.
 */
package com.lanrevel.fevgdi.frame;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorGroupInfo;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevAccountAssetDataCentralRequest;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.common.request.central.FevThirdPartyServicesCentralRequest;
import com.lanrevel.database.common.request.local.management.FevImporterScriptMessage;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationAdminMessage;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownByCentral;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.action.FevExportActionPad;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.book.FevBinderCover;
import com.lanrevel.fevgdi.book.briefing.FevBriefingBook;
import com.lanrevel.fevgdi.book.text.FevBriefingBookLibrary;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevEntityFilingDrawerContents;
import com.lanrevel.fevgdi.cabinet.FevFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerContents;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerEntityFolder;
import com.lanrevel.fevgdi.cabinet.FevFiscalYearFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.calendar.timemachine.FevTimeMachine;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevOfficeClerk;
import com.lanrevel.fevgdi.clerk.folder.FevFolderClerk;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMember;
import com.lanrevel.fevgdi.clipboard.FevGraphicsClipboardMember;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.drawing.FevAffineTransform;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevOffScreenBuffer;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.exit.FevExitWidget;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.graphiclayout.FevGraphicLayout;
import com.lanrevel.fevgdi.help.FevHelpWidget;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageBuilderVariables;
import com.lanrevel.fevgdi.importer.FevImportScript;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevgdi.layout.dictionarychooser.FevDictionaryChooser;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevOptInWidget;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevgdi.test.FevTestPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.fastsplash.FevSplashWindow;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServicesCollection;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyTranslationServiceInfo;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;


public  class FevOffice extends FevLayoutClerkedPanel{
  
  /**
   * Minimum number of whole days between opt-in usage samples. isOptInSampleDue compares the day
   * count since the last sample against it, so a sample sent six days ago blocks another send,
   * while seven days allows one.
   */
  private final static int MINIMUM_NUMBER_OF_DAYS_BETWEEN_OPT_IN_SAMPLES = 7;

  /**
   * Values returned by getStripingOrientation: vertical for the fiscal-calendar admin period,
   * horizontal for YEP and YSP periods, and none for every other period.
   */
  public final static int OFFICE_BACKGROUND_STRIPING_NONE = 0;
  public final static int OFFICE_BACKGROUND_STRIPING_HORIZONTAL = 1;
  public final static int OFFICE_BACKGROUND_STRIPING_VERTICAL = 2;

  
  /**
   * Pixel gaps used by setNormalPeriodInitialPositions and by the currency exchange placement in
   * the normal open. The horizontal and vertical padding separate widgets from the canvas edges
   * and from one another.
   */
  private static final int WIDGET_LAYOUT_HORIZONTAL_PADDING = 20;
  private static final int WIDGET_LAYOUT_VERTICAL_PADDING = 20;
  private static final int WIDGET_LAYOUT_GAP = 20;


  /**
   * Logical size that getFevOfficeSize supplies the first time it is called. getMinimumScaleFactor
   * and zoomIn compare the office size against the canvas size.
   */
  private static final int DEFAULT_OFFICE_WIDTH = 8192;
  private static final int DEFAULT_OFFICE_HEIGHT = 8192;

  /**
   * Public and static, so every caller shares one size object. getFevOfficeSize fills it lazily
   * with the default dimensions, and a value assigned here directly replaces the default for all
   * readers.
   */
  public static FevDimension officeSize = null;

  public static FevDimension getFevOfficeSize(){
    if(officeSize == null){
      officeSize = new FevDimension(DEFAULT_OFFICE_WIDTH, DEFAULT_OFFICE_HEIGHT);
    }
    return officeSize;
  }
  
  /**
   * loggedIn becomes true only in initialize. initialized is set through setInitialized and gates
   * both setBackgroundInfo drawing and paintFevPanel. open is cleared while a period's widgets are
   * being built and is set again once they are in place.
   */
  private boolean loggedIn = false;
  private boolean initialized = false;
  private boolean newInstallationLayoutDependsOnScreenSize = false;
  private boolean open = false;


  
  private ArrayList<FevPair<FevClerkedPanel, FevString>> dropTargets =
                      new ArrayList<FevPair<FevClerkedPanel, FevString>>();
  
  private FevMasterFormSetSelectionPage masterFormSetSelectionPage;
  private FevReportSetSelectionPage reportSetSelectionPage;
  private FevExportSetSelectionPage exportSetSelectionPage;
  private FevAdminOperationsSelector adminOperationsSelector;
  private FevBriefingBook welcomeBook;
  private FevDictionaryChooser dictionaryChooser;
  private FevCalendarWidget calendarWidget;

  private FevFilingCabinet adminFilingCabinet;

  private FevTimeMachine timeMachine;

  private FevCurrencyExchange currencyExchange;

  private FevReportActionPad reportActionPad;

  private FevExportActionPad exportActionPad;

  private FevImporter importer;

  /**
   * Pending assignment notifications keyed by memo ID. Memo layouts read them through the
   * placeholders resolved in getProxyFromLayoutableObject. HashMap has no thread safety of its
   * own, so every access goes through notificationStorageLock.
   */
  private HashMap<String, FevAssignmentNotification> notificationStorage =
                              new HashMap<String, FevAssignmentNotification>();

  /**
   * Fair lock, so waiting threads obtain it in roughly the order they asked for it. It guards
   * notificationStorage and nothing else.
   */
  private ReentrantLock notificationStorageLock = new ReentrantLock(true);
  
  private boolean defaultFilingCabinetsBeingDisplayed = false;
  
  private FevExitWidget exitWidget;
  private FevHelpWidget helpWidget;
  
  /**
   * Captured in the constructor. The opt-in handling at close measures the session length from
   * this time stamp.
   */
  private FevTimestamp openTimestamp;
  
  /**
   * One-shot request. openFevOfficeForNormalPeriod brings the data entry selection page with this
   * form type to the front after layout, then clears the field so later opens ignore it.
   */
  private FevString formTypeToBringToTop;

  private boolean beingInitialized = true;

  private boolean existMasterFormNeedingPeriodRestart = false;
  
  /**
   * Importer state carried across a period change, because changeToPeriod disposes the importer
   * panel along with every other sub-panel. saveImporterAssets fills these fields and
   * setUpImporter hands them to the new importer's clerk. A non-null savedImportStats is the
   * signal that saved state is waiting.
   */
  private HashMap<FevString, Integer> savedImportStats = null;
  private FevPipe<FevImporterScriptMessage> savedImporterScriptMessagePipe;
  private FevImportScript savedImportScript;
  private int savedImporterState;
  private FevEditingMessages savedImporterEditingMessages;
  private String savedChosenFileName;
  private FevString savedLineNumberInfo;
  private FevString savedRestorePointName;
  private long savedStartTime;
  private long savedAccumulatedTime;

  private ArrayList<FevColor> usedColors = new ArrayList<FevColor>();



  /**
   * Builds an opaque office of the given size anchored at (0, 0) with its own office clerk. The
   * office stays invisible until an open method shows it, and in test graphics mode a test panel
   * is added first. No widgets are created here; openFevOfficeForPeriod creates them.
   */
  public FevOffice(final int width, final int height){
    super(null);
    openTimestamp = new FevTimestamp();
    setBackgroundColor(FevColor.Color_Fev_White);
    setIDString(new FevString("FevOffice"));
    makeAllSubPanelsVisible();
    turnOffVisible();
    setSize(width, height);
    setPosition(new FevPoint(0, 0));

    setFevClerk(new FevOfficeClerk(this));
    if(FevLocalMain.getLocalMain().getFevLocalFrame().isTestGraphicsMode()){
      setUpTestEnvironment();
    }
    setOpaque(true);
    open = true;
  }

  /**
   * Marks the office as logged in before asking the main object to restore the office from the
   * director state, so any code reached from that restore already sees isLoggedIn return true.
   */
  public void initialize(){
    loggedIn = true;
    FevLocalMain.getLocalMain().restoreOfficeFromDirectorState();
  }
  
  /**
   * When false, storeDirectorState returns without storing, so layout changes made during that
   * time are not persisted for the period.
   */
  private boolean storeDirectorStateActive = true;
  
  public boolean isStoreDirectorStateActive(){
    return storeDirectorStateActive;
  }
  
  public void setStoreDirectorStateActive(final boolean storeDirectorStateActive){
    this.storeDirectorStateActive = storeDirectorStateActive;
  }


  public FevOfficeClerk getFevOfficeClerk(){
    return (FevOfficeClerk)getFevClerk();
  }

  public FevLocale getCurrentlyActiveLocale(){
    return FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
  }

  private boolean layoutDebugFlag = false;
  
  public boolean isLayoutDebugFlag(){
    return layoutDebugFlag;
  }

  public boolean isNewInstallationLayoutDependsOnScreenSize(){
    return newInstallationLayoutDependsOnScreenSize;
  }

  public void setNewInstallationLayoutDependsOnScreenSize(final boolean newInstallationLayoutDependsOnScreenSize){
    this.newInstallationLayoutDependsOnScreenSize = newInstallationLayoutDependsOnScreenSize;
  }
  
  public void setLayoutDebugFlag(final boolean layoutDebugFlag){
    this.layoutDebugFlag = layoutDebugFlag;
  }

  /**
   * Adds a 100 by 100 test panel at the origin. The constructor calls this only when the frame is
   * in test graphics mode.
   */
  private void setUpTestEnvironment(){
    FevTestPanel testPanel = new FevTestPanel(this);
    testPanel.setSize(100, 100);
    testPanel.setPosition(0,0);
    testPanel.setIDString(new FevString("TestPanel"));
    testPanel.setVisible(true);
    addManagedClerkedSubPanel(testPanel);
  }

  /**
   * Clipboard members are shared by the field clipboards of every master form panel being edited.
   * refreshFieldClipboardsBeingDisplayed pushes each change to all of them.
   */
  private ArrayList<FevFieldClipboardMember> fieldClipboardMembers =
                    new ArrayList<FevFieldClipboardMember>();

  private ArrayList<FevGraphicsClipboardMember> graphicsClipboardMembers =
          new ArrayList<FevGraphicsClipboardMember>();

  public ArrayList<FevFieldClipboardMember> getFieldClipboardMembers(){
    return fieldClipboardMembers;
  }
  
  public ArrayList<FevGraphicsClipboardMember> getGraphicsClipboardMembers(){
    return graphicsClipboardMembers;
  }
  
  public void setFieldClipboardMembers(final ArrayList<FevFieldClipboardMember> fieldClipboardMembers){
    this.fieldClipboardMembers = fieldClipboardMembers;
  }

  /**
   * Keeps at most one member per pair of form type and field label. Any existing match is removed
   * first, then the new member is appended and the clipboards are refreshed with it as the member
   * getting focus. Example: adding a member for field Amount on form type A replaces an earlier
   * Amount member of A, but not an Amount member of form type B.
   */
  public void addFieldClipboardMember(final FevFieldClipboardMember fieldClipboardMember){
    removeMemberFieldClipboard(fieldClipboardMember);
    fieldClipboardMembers.add(fieldClipboardMember);
    refreshFieldClipboardsBeingDisplayed(fieldClipboardMember);
  }

  /**
   * Builds a fresh list without the members whose form type and field label both match, then swaps
   * it in. A list obtained earlier from getFieldClipboardMembers therefore keeps the old contents.
   * The refresh with null also posts a state-save event.
   */
  public void removeMemberFieldClipboard(final FevFieldClipboardMember fieldClipboardMember){
    ArrayList<FevFieldClipboardMember> remainingMembers =
                        new ArrayList<FevFieldClipboardMember>();
    for(FevFieldClipboardMember fieldClipboardMemberProbe: fieldClipboardMembers){
      if(!(fieldClipboardMemberProbe.getFormType().equals(fieldClipboardMember.getFormType()) &&
         fieldClipboardMemberProbe.getField().getLabel().equals(fieldClipboardMember.getField().getLabel()))){
        remainingMembers.add(fieldClipboardMemberProbe);
      }
    }
    fieldClipboardMembers = remainingMembers;
    refreshFieldClipboardsBeingDisplayed(null);
  }

  /**
   * Refreshes all of the masterForm clipboards and their companion layers of stacked subforms.
   * Also saves the current state of the Formever Office since the clipboards are part of the saved state.
   *
   * @param clipBoardMemberGettingFocus member that will be replacing the one on a clipboard
   */

  public void refreshFieldClipboardsBeingDisplayed(final FevFieldClipboardMember clipBoardMemberGettingFocus){
    // Each master main form panel being edited and each of its sub-form panels keeps its own
    // clipboard view, so both levels are refreshed with the same member.
    ArrayList<FevMasterMainFormPanel> masterMainFormPanels = getMasterMainFormPanelsBeingEdited();
    for(FevMasterMainFormPanel masterMainFormPanel: masterMainFormPanels){
      masterMainFormPanel.getFieldClipboard().refreshMemberPanels(clipBoardMemberGettingFocus);
      ArrayList<FevMasterSubFormPanel> subFormPanels = masterMainFormPanel.getSubFormPanels();
      for(FevMasterSubFormPanel subFormPanel: subFormPanels){
        subFormPanel.getFieldClipboard().refreshMemberPanels(clipBoardMemberGettingFocus);
      }
    }
    // The save is posted as a timer-tick state-save command to the AWT event dispatch thread, so
    // the state is stored on that thread rather than on the caller's thread.
    FevEvent saveStateEvent = new FevCommandEvent(FevEvent.NOTIFICATION_TIMER_TICK_STATE_SAVE);
    FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(saveStateEvent);
  }
  
  public void setGraphicsClipboardMembers(final ArrayList<FevGraphicsClipboardMember> graphicsClipboardMembers){
    this.graphicsClipboardMembers = graphicsClipboardMembers;
  }

   /**
   * Makes the admin operations selector be the one visible to the Formever Director.
   *
   * Notice that setup for the admin operations clerk may occur at this time.
   *
   */

  public void setUpAdminOpsSelector(){
    // Only an executive director gets the selector. It is created once, reused on later calls,
    // moved back to the origin each time, and this call also marks the office as open.
    if(FevLocalMain.getLocalMain().isExecutiveDirector()){
      if(adminOperationsSelector == null){
        adminOperationsSelector = new FevAdminOperationsSelector(this);
        addManagedClerkedSubPanel(adminOperationsSelector);
      }
      adminOperationsSelector.setPosition(0, 0);
      adminOperationsSelector.setIDString(new FevString("Formever Cloud Central"));
      adminOperationsSelector.repaint();
      adminOperationsSelector.setVisible(true);
      open = true;
    }
  }
 
   /**
   * Handles the case of there being a control-shift-click on the background of a version of the Formever Office.
   * A new folder is created at the mouse point unless the office is in admin mode.
   *
   * @param mouseEvent stores the information of the control-shift-click event
   * @return -1 in admin mode, otherwise 0
   */

  public int handleControlShiftClickOnBackground(final FevMouseEvent mouseEvent){
    // Admin mode here means that the current period is the fiscal calendar period. In that case no
    // folder is created and the director state is not stored.
    if(FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod()){
      return -1;//error code because we are in admin mode
    }else{
      createNewFolder(mouseEvent.getMousePoint());
    }
    // A new folder is part of the per-period layout, so the director state is stored straight away
    // rather than waiting for the timer.
    FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
    return 0;//can stop propagating it if one wants
  }

  /**
   * A new folder takes the next index after the largest one known to the office clerk; if the
   * largest is 5, the new folder is 6. restoreDirectorState reattaches selection pages to folders
   * by these indexes.
   */
  public FevFolder createNewFolder(final FevPoint position){
    int folderIndex = getLargestExistingFolderIndex() + 1;
    return createNewFolder(position, folderIndex);
  }
  
  /**
   * restoreDirectorState also uses this overload, recreating folders at (0, 0) with their stored
   * indexes before the clerk restore runs.
   */
  public FevFolder createNewFolder(final FevPoint position, final int folderIndex){
    FevFolder folder = new FevFolder(this, folderIndex);
    folder.setPosition(position);
    addManagedClerkedSubPanel(folder);
    return folder;

  }

  private boolean optInWidgetDisplayed = false;

  /**
   * Scales the opt-in widget to fit half the canvas in each direction and places its corner at a
   * quarter of the canvas size. Example: a 1600 by 900 canvas and a 400 by 300 widget give factors
   * 2.0 and 1.5; the smaller, 1.5, is used and the widget sits at (400, 225). The flag stops a
   * second call from adding another widget.
   */
  public void createOptInWidgetIfNotAlreadyDisplayed(){
    if(!optInWidgetDisplayed){
      FevOptInWidget optInWidget = new FevOptInWidget(this);
      FevDimension officeSize = getFevCanvasSize();
      int x = 200;
      int y = 200;
      FevDimension screenSize = getFevCanvasSize();
      float scaleFactorX = screenSize.getWidth()/2.0F/optInWidget.getWidth();
      float scaleFactorY = screenSize.getHeight()/2.0F/optInWidget.getHeight();
      float scaleFactor = Math.min(scaleFactorX, scaleFactorY);
      optInWidget.setPosition(screenSize.getWidth()/4,screenSize.getHeight()/4);
      optInWidget.setScaleFactor(scaleFactor);
      // Layer 4002 puts the widget above the exit widget's layer 4001. Its clerk is made the end
      // of the event handler's chain, and keyboard focus starts on the email address.
      addManagedClerkedSubPanel(optInWidget, 4002);
      FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(optInWidget.getFevClerk());
      optInWidget.doLayout();
      optInWidget.setKeyBoardFocusStateToEmailAddress();
      optInWidget.setVisible(true);
      optInWidgetDisplayed = true;
    }
  }

  /**
   * Removes the splash and starts the state save timer.
   *
   */

  public void enterFevOfficeState(){
    FevLocalMain.getLocalMain().getFevLocalFrame().removeSplash();
    FevLocalMain.getLocalMain().getFevEventDispatcher().createStateSaveTimer();
  }

  /**
   * Hides the main frame and shows the fast splash window, built from two packaged images, while
   * the program closes.
   */
  public void turnOffFrameAndBringUpFastSplashToExit(){
    FevLocalMain.getLocalMain().getFevLocalFrame().setVisible(false);
    String fastSplashResourcePath = "/assets/images/fastsplash/formever_fast_splash_base.png";
    String fastSplashSideDotOnResourcePath = "/assets/images/fastsplash/formever_fast_splash_dot_on.png";
    FevSplashWindow.splash(FevSplashWindow.class.getResource(fastSplashResourcePath), FevSplashWindow.class.getResource(fastSplashSideDotOnResourcePath), false);
  }
  
  /**
   * Does nothing in cloud mode or for a non-production version. Otherwise the session length in
   * seconds is recorded, and a sample is sent synchronously only when isOptInSampleDue reports at
   * least seven days since the last one.
   */
  public void handleOptInProcessingUponClosingFormever(){
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    if(localMain.isCloudMode()){
      return;
    }
    if(!FevFormeverVersion.getCurrentVersion().isProductionRelease()){
      return;
    }
    FevTimestamp now = new FevTimestamp();
    long sessionDurationInMilliSeconds = now.getTime() - openTimestamp.getTime();
    int sessionDurationInSeconds = (int)sessionDurationInMilliSeconds/1000;
    localMain.updateSessionStats(sessionDurationInSeconds);
    if(isOptInSampleDue()){
      localMain.updateSampleTimeStamp();
      sendOptInSample();
    }
  }
  
  /**
   * Sends usage info synchronously on a short-lived micro-managed assignment with
   * perform-on-central turned off. The start, send and terminate calls follow the assignment's
   * lifecycle in that order, and the sample time stamp is updated after the send.
   */
  public  void sendOptInSample(){
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    FevUsageInfo usageInfo = localMain.captureUsageInfo();
    localMain.updateForSampleSend();
    FevString jobDescription = FevString.format("Send Usage Info");
    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                                                            FevVemp.getRandomAssistant(), jobDescription);
    assignment.setPerformOnFormeverCentral(false);
    assignment.start();
    assignment.sendUsageInfo(usageInfo);
    assignment.terminate();
    localMain.updateSampleTimeStamp();
  }

  /**
   * Sends through the office clerk instead. The usage info is captured first, a task is assigned
   * to the usage-info vemp, and the clerical assignment found for that vemp sends the info. The
   * time stamp is updated once the send has been handed over.
   */
  public void sendOptInSampleInBackground(){
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    FevUsageInfo usageInfo = localMain.captureUsageInfo();
    localMain.updateForSampleSend();

    FevVemp sendUsageInfoVemp = FevVemp.USAGE_INFO_VEMP;
    getFevClerk().assignTask(sendUsageInfoVemp, new FevString("Send Usage Info"), false, 1);
    FevClericalAssignment assignment1 = getFevClerk().getAssignmentByAssignee(sendUsageInfoVemp);
    assignment1.sendUsageInfo(usageInfo);
    localMain.updateSampleTimeStamp();
  }
  
  public  void handleCrashReport(FevUsageInfo crashInfo){
    sendCrashReportToServer(crashInfo);
  }
  
  /**
   * Follows the same lifecycle as sendOptInSample but sends the crash info it is given and updates
   * no sample statistics or time stamps.
   */
  public  void sendCrashReportToServer(FevUsageInfo crashInfo){
    FevString jobDescription = FevString.format("Send Usage Info");
    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                                                            FevVemp.getRandomAssistant(), jobDescription);
    assignment.setPerformOnFormeverCentral(false);
    assignment.start();
    assignment.sendUsageInfo(crashInfo);
    assignment.terminate();
  }
  
  /**
   * Works on the dates of the two time stamps rather than on elapsed time. With the last sample
   * dated day 3 and today day 10, daysSince is 7 and a sample is due; at day 9 it is not.
   */
  private boolean isOptInSampleDue(){
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    FevTimestamp lastSampleTimestamp = localMain.getTimestampOfLastOptInSample();
    FevTimestamp now = new FevTimestamp();
    FevDate nowDate = now.getFevDate();
    FevDate lastSampleDate = lastSampleTimestamp.getFevDate();
    int daysSince = nowDate.getDaysBetween(lastSampleDate);
    Log.info("Days since last opt in sample sent: %d", daysSince);
    return(daysSince >= MINIMUM_NUMBER_OF_DAYS_BETWEEN_OPT_IN_SAMPLES);
  }
  
  /**
   * Entry point for building a period's office. The background is reset to the plain white
   * default, the dictionaries are reloaded and the dictionary chooser is created before the
   * branch, so both modes get a chooser when the main object allows one. The fiscal calendar
   * period opens admin mode, and any other period opens the normal office.
   */
  public void openFevOfficeForPeriod(){
    this.setDefaultBackgroundInfo();
    FevLayoutScriptManager.getDictionaryManger().reloadDictionaries();
    setupDictionaryChooser();
    if(FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod()){
      openOfficeForAdminMode();
    }else{
      openFevOfficeForNormalPeriod();
    }
  }

  @Override
  public FevColor getResolvedBackgroundColor(){
    // Falls back to white when no background color has been set.
    FevColor backgroundColor = getBackgroundColor();
    if(backgroundColor == null){
      backgroundColor = FevColor.Color_Fev_White;
    }
    return backgroundColor;
  }

  @Override
  public void localeHasChanged(){
    //no op
  }

  /**
   * Sizes come from the canvas rather than the office panel, so layout and background code work in
   * visible pixels. Each call builds a new dimension object.
   */
  public FevDimension getFevCanvasSize(){
    return new FevDimension(FevLocalMain.getLocalMain().getFevCanvas().getSize());
  }

  public int getFevCanvasWidth(){
    return this.getFevCanvasSize().getWidth();
  }

  public int getFevCanvasHeight(){
    return this.getFevCanvasSize().getHeight();
  }

  public boolean isExistMasterFormNeedingPeriodRestart(){
    return existMasterFormNeedingPeriodRestart;
  }

  public void setExistMasterFormNeedingPeriodRestart(final boolean existMasterFormNeedingPeriodRestart){
    this.existMasterFormNeedingPeriodRestart = existMasterFormNeedingPeriodRestart;
  }

  /**
   * Builds the normal-period office. open stays false while widgets are created, although
   * setUpAdminOpsSelector sets it true early for an executive director. Afterwards the stored
   * state of the current period is replayed if one exists. Otherwise default positions are laid
   * out and stored at once, so the next open of this period takes the restore path.
   */
  private void openFevOfficeForNormalPeriod(){

    // The database version is refreshed from central before any assignment below is created,
    // because each micro-managed assignment is given getDBVersion.
    FevLocalMain.getLocalMain().setDBVersion(
            FevLocalMain.getLocalMain().getCurrentVersionFromCentral());
    open = false;
    calendarWidget = null;
    createAdminFilingCabinet(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
    runLoginProcedure(); //obtains filing cabinet from DIRECTOR GROUP

    FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
    FevDirectorGroupInfo directorGroupInfo =
                    directorInfo.getDirectorGroupInfo(
                                FevLocalMain.getLocalMain().getCurrentPeriodIndex());
 

    // Each creator checks its own visibility setting, so any of these fields may stay null. The
    // layout code later tests each field before using it.
    createMasterFormSelectionPageIfAllowed();
    createReportSelectionPageIfAllowed();
    createExportSelectionPageIfAllowed();
    // Resets any zoom left from an earlier period back to a scale factor of 1.0.
    setScaleFactor(1.0);
    // The selector may remain from an earlier open. It is hidden here, and setUpAdminOpsSelector
    // shows it again only for an executive director.
    if(adminOperationsSelector != null){
      adminOperationsSelector.setVisible(false);
    }
    createReportActionPad();
    createExportActionPad();
    createTimeMachine();
    createExitWidget();
    createHelpWidget();
    setUpAdminOpsSelector();
    // With multiple currencies the exchange is added and placed near the lower right. x is the
    // canvas width minus the exchange's scaled width minus padding, and y leaves two exchange
    // heights and two paddings above the bottom edge. Example: a 1920 by 1080 canvas and a 300 by
    // 200 exchange give (1600, 640). Otherwise the exchange is created without being added as a
    // sub-panel.
    if(FevLocalMain.getLocalMain().getCurrencyExchangeDB().isMultiCurrency()){
      createCurrencyExchange(true);
      if(currencyExchange != null){
        currencyExchange.setPosition(getFevCanvasWidth() -
                                   currencyExchange.getScaledWidth() - WIDGET_LAYOUT_HORIZONTAL_PADDING,
                                   getFevCanvasHeight() - currencyExchange.getScaledHeight() -
                                   WIDGET_LAYOUT_VERTICAL_PADDING - currencyExchange.getScaledHeight() -
                                   WIDGET_LAYOUT_VERTICAL_PADDING);
      }
    }else{
      createCurrencyExchange(false);
    }
    FevLocalMain.getLocalMain().fixUpPostingMasterFormToHomeCurrency();
    FevImageBuilderVariables variables = new FevImageBuilderVariables();
    variables.setIntValue("$width", 850);
    variables.setIntValue("$height", 1100);
    variables.setColorValue("$color", new FevString("Formever Blue"));
    variables.setImageValue("$tilePattern", "book_cover_pattern_01");

    setUpImporter();
    FevLocalFrame fevFrame = FevLocalMain.getLocalMain().getFevLocalFrame();
    // The admin filing cabinet exists only for directors who may edit their own director form. It
    // is pinned to the top right of the frame.
    if(adminFilingCabinet != null){
      adminFilingCabinet.setPosition(fevFrame.getWidth() - adminFilingCabinet.getScaledWidth(), 0);
    }
    // Makes sure a sub-clerk is active; index 0 is used when none has been chosen yet.
    if(this.getFevClerk().getActiveSubClerk() == null){
      this.getFevClerk().setActiveSubClerk(0);
    }
    // periodStateExists stays true only when the director state, its DIRECTOR_PERIOD_STATES child
    // and the child named after the current period's internal name are all present. A missing
    // level at any depth sends the office down the default layout path.
    FevComplexProperty directorState = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorState();
    boolean periodStateExists = true;
    if(directorState == null){ //FIXME no director for current period? can that happen?
      periodStateExists = false;
    }else{
      FevComplexProperty directorPeriodStates = directorState.getComplexProperty("DIRECTOR_PERIOD_STATES");
      if(directorPeriodStates == null){ //FIXME no director for current period? can that happen?
        periodStateExists = false;
      }else{
        FevString currentPeriodInternalName = FevLocalMain.getLocalMain().
                getCurrentPeriodRef().getPeriodInternalName();
        FevComplexProperty directorPeriodState =
                directorPeriodStates.getComplexProperty(currentPeriodInternalName);
        if(directorPeriodState == null){ //FIXME no director for current period? can that happen?
          periodStateExists = false;
        }
      }
    }
    if(periodStateExists){
      restoreDirectorState();
    }else{
      setNormalPeriodInitialPositions();
      storeDirectorState();
    }
    resetBackgroundInfo();
    totallyRedraw();
    setVisible(true);
    open = true;
    // A pending form type is applied after the office becomes visible and is then cleared, so the
    // request takes effect once.
    if(formTypeToBringToTop != null){
      FevPanel selectionPage = findDataEntrySelectionPageByFormType(formTypeToBringToTop);
      if(selectionPage != null){
        selectionPage.moveToFrontOfCurrentLayer();
      }
      formTypeToBringToTop = null;
    }
    // Every off-screen buffer is invalidated after opening so that all panels redraw against the
    // new period's background and layout.
    invalidateAllOffScreenBuffers();
    repaint();
  }

  public void setFormTypeToBringToTop(final FevString formTypeToBringToTop){
    this.formTypeToBringToTop = formTypeToBringToTop;
  }

  /**
   * Admin mode and the YEP and YSP periods get fixed colors. Any other period gets a color chosen
   * by its offset inside its fiscal year. Example: if the fiscal year's first period index is 12
   * and the current index is 14, color number 2 is requested.
   */
  public FevColor getCurrentPeriodBackgroundColor(){
    if(FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod()){
      return FevColor.getAdminModeBackgroundColor();
    }
    FevAccountingPeriodRef periodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
    if(periodRef.isYEP()){
      return FevColor.getYEPBackgroundColor();
    }else if(periodRef.isYSP()){
      return FevColor.getYSPBackgroundColor();
    }
    FevFiscalYearRef currentPeriodRefFiscalYearRef = periodRef.getFiscalYearRef();
    int firstPeriodIndex = FevLocalMain.getLocalMain().returnFiscalCalendar().getFirstPeriodIndexForFiscalYear(currentPeriodRefFiscalYearRef);
    int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
    return FevColor.getAccountingPeriodBackgroundColor(currentPeriodIndex-firstPeriodIndex);
  }

  /**
   * Follows the same case order as getCurrentPeriodBackgroundColor, so the striping and the color
   * change together.
   */
  public int getStripingOrientation(){
    if(FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod()){
      return OFFICE_BACKGROUND_STRIPING_VERTICAL;
    }
    FevAccountingPeriodRef periodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
    if(periodRef.isYEP()){
      return OFFICE_BACKGROUND_STRIPING_HORIZONTAL;
    }else if(periodRef.isYSP()){
      return OFFICE_BACKGROUND_STRIPING_HORIZONTAL;
    }
    return OFFICE_BACKGROUND_STRIPING_NONE;
  }

  private void setUpTestBinder(){
      FevBinderCover binderCover = new FevBinderCover(this, 400, 500, 0,0);
      binderCover.setPosition(200,200);
      binderCover.setVisible(true);
      addSubPanel(binderCover);
  }



  /**
   * Builds the fiscal-calendar admin office. Entry requires an executive director or membership in
   * director group one; anyone else triggers a fatal log. No selection pages, action pads,
   * importer or admin cabinet are created here. The login procedure's office background statements
   * still run, and the currency exchange is added as a sub-panel whenever its visibility setting
   * allows it.
   */
  private void openOfficeForAdminMode(){
    FevLocalMain.getLocalMain().setDBVersion(
            FevLocalMain.getLocalMain().getCurrentVersionFromCentral());
    open = false;
    boolean canEnterAdminMode = FevLocalMain.getLocalMain().isDirectorGroupOne();
    if(!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
                    && !canEnterAdminMode){
        Log.fatal("Unauthorized attempt to edit fiscal calendar.");
    }
    createCalendarWidget();
    createCurrencyExchange(true);
    runBackgroundStatementForAdminMode();
    createTimeMachine();
    createExitWidget();
    createHelpWidget();
    setUpAdminOpsSelector();
    // Admin mode sets its own background color whatever background info was stored.
    setBackgroundColor(FevColor.getAdminModeBackgroundColor());
    // Uses the same three-level lookup of the period state as the normal open. Without that state,
    // setAdminModeInitialPositions lays out the grid and the result is stored immediately.
    FevComplexProperty directorState = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorState();
    boolean periodStateExists = true;
    if(directorState == null){ //FIXME no director for current period? can that happen?
      periodStateExists = false;
    }else{
      FevComplexProperty directorPeriodStates = directorState.getComplexProperty("DIRECTOR_PERIOD_STATES");
      if(directorPeriodStates == null){ //FIXME no director for current period? can that happen?
        periodStateExists = false;
      }else{
        FevString currentPeriodInternalName = FevLocalMain.getLocalMain().
                getCurrentPeriodRef().getPeriodInternalName();
        FevComplexProperty directorPeriodState =
                directorPeriodStates.getComplexProperty(currentPeriodInternalName);
        if(directorPeriodState == null){ //FIXME no director for current period? can that happen?
          periodStateExists = false;
        }
      }
    }
    if(periodStateExists){
      restoreDirectorState();
    }else{
      setAdminModeInitialPositions();
      storeDirectorState();
    }
    if(FevLocalMain.getLocalMain().isNewInstallation()){
    }
    // The first sub-clerk is always made active here, whereas the normal open keeps a sub-clerk
    // that is already active.
    this.getFevClerk().setActiveSubClerk(0);
    resetBackgroundInfo();
    this.visible = true;
    totallyRedraw();
    this.invalidateAllOffScreenBuffers();
    repaint();
    this.setVisible(true);
    open = true;



  }

  /**
   * Admin layout grid. The canvas is split into 5 columns and 2 rows, and WIDTH_PADDING both
   * insets each widget from its sector corner and trims the width the widget is scaled to.
   */
  private static final int NUMBER_COLUMNS = 5;
  private static final int NUMBER_ROWS = 2;
  private static final int WIDTH_PADDING = 40;

  /**
   * Admin layout on a 5x2 grid, given as (column, row). Columns 0, 3 and 4 hold two widgets each,
   * and the help widget spans columns 1 and 2 of row 0. A widget that was not created is
   * skipped.
   */
  public void setAdminModeInitialPositions(){
   positionWidgetPanelInSector(0,  0, calendarWidget);
   positionWidgetPanelInSector(0,  1, currencyExchange);
   positionWidgetPanelInSector(3,  0, adminOperationsSelector);
   positionWidgetPanelInSector(3,  1, timeMachine);
   positionWidgetPanelInSector(4,  0, exitWidget);
   positionWidgetPanelInSector(4,  1, dictionaryChooser);
   if(helpWidget != null){
   // The help widget is expanded first, so the width used for scaling is its expanded width. It is
   // scaled to two sector widths minus padding on both sides; on a 1920 wide canvas a sector is
   // 384, giving a target of 768 minus 80, which is 688 pixels.
   helpWidget.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EXPANDED);
   helpWidget.setPosition(getSectorPosition(1,0));
   int screenWidth = getFevCanvasWidth();
   int sectorWidth = screenWidth/NUMBER_COLUMNS;
   int widgetWidth = helpWidget.getWidth();
   float scaleFactor = (float)(2*sectorWidth
                                   - (WIDTH_PADDING*2))/widgetWidth;
   helpWidget.setScaleFactor(scaleFactor);
   }

   // Records that this layout was derived from the current canvas size.
   setNewInstallationLayoutDependsOnScreenSize(true);
  }
  
  /**
   * Scales the widget so that its unscaled width fills the sector width minus padding on each
   * side, then moves it to the sector's padded corner. Example: a 1920 wide canvas gives 384 pixel
   * sectors, so a widget 608 wide gets a scale of (384 - 80) / 608 = 0.5. A null widget, meaning
   * its settings kept it from being created, is skipped.
   */
  private void positionWidgetPanelInSector(final int sectorX, final int sectorY, final FevWidgetPanel widgetPanel){
    if(widgetPanel == null){
      return;
    }
    int screenWidth = getFevCanvasWidth();
    int sectorWidth = screenWidth/NUMBER_COLUMNS;

    int widgetWidth = widgetPanel.getWidth();
    float scaleFactor = (float)(sectorWidth - (WIDTH_PADDING*2))/widgetWidth;
    widgetPanel.setScaleFactor(scaleFactor);
    widgetPanel.setPosition(getSectorPosition(sectorX, sectorY));
  }

  /**
   * Returns the top-left corner of a grid sector, shifted by WIDTH_PADDING in both directions.
   * Example: a 1920 by 1080 canvas gives 384 by 540 sectors, so sector (3, 1) starts at (1152,
   * 540) and the result is (1192, 580). Integer division drops any remainder of the canvas size.
   */
  private FevPoint getSectorPosition(final int sectorX, final int sectorY){

    int screenWidth = getFevCanvasWidth();
    int screenHeight = getFevCanvasHeight();

    int sectorWidth = screenWidth/NUMBER_COLUMNS;
    int sectorHeight = screenHeight/NUMBER_ROWS;
    FevPoint sectorPosition = new FevPoint(sectorX * sectorWidth,
                                                sectorY * sectorHeight);
    return (new FevPoint(WIDTH_PADDING,WIDTH_PADDING).translate(sectorPosition));
  }

  /**
   * Default normal-period layout. The selection pages are iconified and run left to right along
   * the top, each starting at the previous page's right edge plus padding, followed on that row by
   * a director info folder and the admin selector. The time machine, dictionary chooser and the
   * widgets after them stack in a right-hand column. The exit and help widgets sit at the top
   * right.
   */
  private void setNormalPeriodInitialPositions(){
    int screenWidth = getFevCanvasWidth();
    int x, y;
    x = WIDGET_LAYOUT_HORIZONTAL_PADDING; y = WIDGET_LAYOUT_VERTICAL_PADDING;
    if(masterFormSetSelectionPage != null){
      // Each page is shrunk to its icon size and iconified scale before its right edge is read, so
      // x advances by the iconified width. Example: a page at x 20 with a scaled width of 120
      // moves x to 160.
      masterFormSetSelectionPage.setSize(masterFormSetSelectionPage.getIcon().getSize());
      masterFormSetSelectionPage.setScaleFactor(masterFormSetSelectionPage.getIconifiedScaleFactor());
      masterFormSetSelectionPage.setPosition(x, WIDGET_LAYOUT_VERTICAL_PADDING);
      masterFormSetSelectionPage.moveToFrontOfCurrentLayer();
      x = masterFormSetSelectionPage.getX() +
                             masterFormSetSelectionPage.getScaledWidth() +
                             WIDGET_LAYOUT_HORIZONTAL_PADDING;
      masterFormSetSelectionPage.setInitialPosition();
    }
    if(reportSetSelectionPage != null){
      reportSetSelectionPage.setSize(reportSetSelectionPage.getIcon().getSize());
      reportSetSelectionPage.setScaleFactor(reportSetSelectionPage.getIconifiedScaleFactor());
      reportSetSelectionPage.setPosition(x, WIDGET_LAYOUT_VERTICAL_PADDING);
      reportSetSelectionPage.moveToFrontOfCurrentLayer();
      x = reportSetSelectionPage.getX() +
                             reportSetSelectionPage.getScaledWidth() +
                             WIDGET_LAYOUT_HORIZONTAL_PADDING;
      reportSetSelectionPage.setInitialPosition();
    }
    if(exportSetSelectionPage != null){
      exportSetSelectionPage.setSize(exportSetSelectionPage.getIcon().getSize());
      exportSetSelectionPage.setScaleFactor(exportSetSelectionPage.getIconifiedScaleFactor());
      exportSetSelectionPage.setPosition(x, WIDGET_LAYOUT_VERTICAL_PADDING);
      exportSetSelectionPage.moveToFrontOfCurrentLayer();
      x = exportSetSelectionPage.getX() +
                             exportSetSelectionPage.getScaledWidth() +
                             WIDGET_LAYOUT_HORIZONTAL_PADDING;
      exportSetSelectionPage.setInitialPosition();
    }
      
    // The director and director-group selection pages are gathered into one new folder at the
    // current x. When neither page exists, no folder is created and x stays where it is.
    FevPoint folderPosition = new FevPoint(x, WIDGET_LAYOUT_VERTICAL_PADDING);
    FevWidgetPanel directorSelectionPage = findDataEntrySelectionPageByFormType(
                                                FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
    FevWidgetPanel directorGroupSelectionPage = findDataEntrySelectionPageByFormType(
                                                FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
    if(directorGroupSelectionPage != null || directorSelectionPage != null){

      FevFolder directorInfoFolder = this.createNewFolder(folderPosition);
      directorInfoFolder.setWidgetIconifiedPosition(folderPosition);

      if(directorSelectionPage != null){
        directorSelectionPage.setSize(directorSelectionPage.getIcon().getSize());
        directorInfoFolder.putNewWidgetPanelIntoFolder(directorSelectionPage);
      }
      if(directorGroupSelectionPage != null){
        directorGroupSelectionPage.setSize(directorGroupSelectionPage.getIcon().getSize());
        directorInfoFolder.putNewWidgetPanelIntoFolder(directorGroupSelectionPage);
      }
      FevString directorFolderTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorFolderTitle");
      directorInfoFolder.setTitleStatefulText(new FevStatefulText(directorFolderTitle, 0));
      // The folder is shown at its maximized scale, so x advances past its maximized width.
      directorInfoFolder.setScaleFactor(directorInfoFolder.getMaximizedScaleFactor());
      directorInfoFolder.moveToFrontOfCurrentLayer();
      x = directorInfoFolder.getX() +
                             directorInfoFolder.getScaledWidth() +
                             WIDGET_LAYOUT_HORIZONTAL_PADDING;
    }
    if(adminOperationsSelector != null){
      adminOperationsSelector.setPosition(x, WIDGET_LAYOUT_VERTICAL_PADDING);
    }
    if(timeMachine != null){
      timeMachine.setScaleFactor(timeMachine.getIconifiedScaleFactor());
      // The time machine is right-aligned against the canvas edge, and its y equals its own scaled
      // height.
      timeMachine.setPosition(screenWidth - WIDGET_LAYOUT_HORIZONTAL_PADDING - timeMachine.getScaledWidth(), timeMachine.getScaledHeight());
      timeMachine.moveToFrontOfCurrentLayer();
      timeMachine.setInitialPosition();
    }
    // The chooser is placed directly below the time machine, or at the top of its column for a
    // director who has no time machine. Afterwards x and y move to the chooser's column for the
    // widgets that follow. Without a chooser they keep the top-row values.
    if(dictionaryChooser != null){
      dictionaryChooser.setScaleFactor(dictionaryChooser.getIconifiedScaleFactor());
      dictionaryChooser.setPosition(screenWidth - WIDGET_LAYOUT_HORIZONTAL_PADDING - dictionaryChooser.getScaledWidth(), 
                                       (timeMachine != null ? timeMachine.getY()+timeMachine.getScaledHeight() : y) + WIDGET_LAYOUT_VERTICAL_PADDING);
      dictionaryChooser.moveToFrontOfCurrentLayer();
      dictionaryChooser.setInitialPosition();
      y = dictionaryChooser.getY()+dictionaryChooser.getScaledHeight() + WIDGET_LAYOUT_VERTICAL_PADDING;
      x = dictionaryChooser.getX();
    }
    // The exchange is placed only when there are multiple currencies. It takes the column x and
    // the y left by the chooser block, and y then moves below it for the widgets that follow.
    if(currencyExchange != null && FevLocalMain.getLocalMain().getCurrencyExchangeDB().isMultiCurrency()){
            //assume timemachine and dictionary chooser are in place
      currencyExchange.setPosition(x, y);
      y = currencyExchange.getY()+currencyExchange.getScaledHeight() + WIDGET_LAYOUT_VERTICAL_PADDING;
      currencyExchange.moveToFrontOfCurrentLayer();
      currencyExchange.setInitialPosition();
    }
    if(importer != null){
      importer.setPosition(x, y);
      importer.moveToFrontOfCurrentLayer();
      importer.setInitialPosition();
    }
    if(exitWidget != null){
      exitWidget.setPosition(screenWidth - WIDGET_LAYOUT_HORIZONTAL_PADDING - exitWidget.getScaledWidth(), WIDGET_LAYOUT_VERTICAL_PADDING);
    }
    // The help widget sits just left of the exit widget. Every normal open creates the exit widget
    // first, so its position is available here.
    if(helpWidget != null){
      helpWidget.setPosition(exitWidget.getX() - helpWidget.getScaledWidth() - WIDGET_LAYOUT_HORIZONTAL_PADDING, WIDGET_LAYOUT_VERTICAL_PADDING);
    }
    // The report pad continues the right-hand column and advances y. The export pad below it is
    // right-aligned against the canvas edge at that y.
    if(reportActionPad != null){

      reportActionPad.setScaleFactor(reportActionPad.getIconifiedScaleFactor());
      reportActionPad.setPosition(x, y);
      y = reportActionPad.getY()+reportActionPad.getScaledHeight() + WIDGET_LAYOUT_VERTICAL_PADDING;
      reportActionPad.setInitialPosition();
    }
    if(exportActionPad != null){
      exportActionPad.setScaleFactor(exportActionPad.getIconifiedScaleFactor());
      exportActionPad.setPosition(screenWidth - WIDGET_LAYOUT_HORIZONTAL_PADDING -
                                                    exportActionPad.getScaledWidth(), y);
      exportActionPad.setInitialPosition();
    }

    invalidateAllOffScreenBuffers();
  }
  
  private void setupWelcomeBook(){
    welcomeBook = new FevBriefingBook(this, "welcomeBook");
    welcomeBook.setVisible(false);
  }

  private void setUpFileSourcedBooks(){
    ArrayList<FevBriefingBook> briefingBooks = FevBriefingBookLibrary.loadBriefingBooksFromBooksDirectory(this);
    for(FevBriefingBook briefingBook: briefingBooks){
      briefingBook.setVisible(true);
      addManagedClerkedSubPanel(briefingBook);
    }

  }

  /**
   * The chooser is created only when the main object says it is visible. openFevOfficeForPeriod
   * calls this before the mode branch, so the chooser can exist in both layouts.
   */
  private void setupDictionaryChooser(){
    if(FevLocalMain.getLocalMain().isDictionaryChooserVisible()){
      dictionaryChooser = new FevDictionaryChooser(this);
      dictionaryChooser.setVisible(true);
      addManagedClerkedSubPanel(dictionaryChooser);
    }
  }
  
  public FevDictionaryChooser getDictionaryChooser(){
    return dictionaryChooser;
  }
  
  /**
   * Locale changes are pushed through the clerk tree; the office panel's own localeHasChanged does
   * nothing.
   */
  public void processLocaleHasChanged(){
    this.getFevClerk().localeHasChanged();
  }

  /**
   * Lazy cache for isHasGoogleAPIKey. While googleAPIKeyRetrieved is false, the next call asks
   * central again.
   */
  private boolean hasGoogleAPIKey;
  private boolean googleAPIKeyRetrieved;

  /**
   * The first call after construction, or after clearGoogleAPIKeyState, makes a blocking
   * third-party services request. The answer is true only when the returned collection holds
   * translation service info, and it is reused until the cache is cleared.
   */
  public boolean isHasGoogleAPIKey(){
    if(!googleAPIKeyRetrieved){
      hasGoogleAPIKey = false;
      FevAccountThirdPartyServicesCollection collection 
              = getThirdPartyServiceInfos().getThirdPartyServicesCollection();
      FevAccountThirdPartyTranslationServiceInfo translationServiceInfo = 
              collection.getThirdPartyTranslationServiceInfo();
      if(translationServiceInfo != null){ 
        hasGoogleAPIKey = true;
      }
      googleAPIKeyRetrieved = true;
    }
    return hasGoogleAPIKey;
  }
  
  public void clearGoogleAPIKeyState(){
    googleAPIKeyRetrieved = false;
  }

  /**
   * Shows the wait cursor while the request runs. The finally block restores the normal cursor
   * even when the request throws.
   */
  private FevThirdPartyServicesCentralRequest getThirdPartyServiceInfos(){
     FevLocalFrame.setWaitCursor();
     try{
       FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest =
          new FevThirdPartyServicesCentralRequest(0, null);
       thirdPartyServicesCentralRequest = sendRequestAndGetReply(thirdPartyServicesCentralRequest);
       return thirdPartyServicesCentralRequest;
     }finally{
       FevLocalFrame.setNormalCursor();
     }
  }
 
  /**
   * Runs the request on a micro-managed assignment, calling start, assignRequest and terminate in
   * that order, and returns the same request object. The caller then reads the services collection
   * from that object.
   */
  private FevThirdPartyServicesCentralRequest sendRequestAndGetReply(
                                  final FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest){
    FevString jobDescription = FevString.format("Third party services request");
    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                                                            FevVemp.getRandomAssistant(), jobDescription);
    assignment.start();
    assignment.assignRequest(thirdPartyServicesCentralRequest);
    assignment.terminate();
    return thirdPartyServicesCentralRequest;
  }
  
    
  /**
   * Only stores the importer's running state in the saved fields. Nothing is applied until
   * setUpImporter runs for the next period, and it uses the state only if the importer is visible
   * there.
   */
  public void saveImporterAssets(final HashMap<FevString, Integer> importStats,
                     final FevPipe<FevImporterScriptMessage> importerScriptMessagePipe,
                     final FevImportScript importScript,
                     final int importerState,
                     final FevEditingMessages editingMessages,
                     final String chosenFileName,
                     final FevString lineNumberInfo,
                     final FevString restorePointName,
                     final long startTime, final long accumulatedTime){
    savedImportStats = importStats;
    savedImporterScriptMessagePipe = importerScriptMessagePipe;
    savedImportScript = importScript;
    savedImporterState = importerState;
    savedImporterEditingMessages = editingMessages;
    savedChosenFileName = chosenFileName;
    savedLineNumberInfo = lineNumberInfo;
    savedRestorePointName = restorePointName;
    savedStartTime = startTime;
    savedAccumulatedTime = accumulatedTime;
  }
  
  private void setUpImporter(){
    if(FevLocalMain.getLocalMain().isImporterVisible()){
        importer = new FevImporter(this);
        importer.setVisible(true);
        addManagedClerkedSubPanel(importer);
        // Saved state from before a period change is replayed into the new importer's clerk. The
        // object references are then cleared so the state is applied only once; the primitive
        // fields keep their values but are read only inside this block.
        if(savedImportStats != null){
          FevImporterClerk importerClerk = (FevImporterClerk)importer.getFevClerk();
          
          importerClerk.setUpAfterPeriodChange(savedImportStats,
                                                 savedImporterScriptMessagePipe,
                                                 savedImportScript,
                                                 savedImporterState,
                                                 savedImporterEditingMessages,
                                                 savedChosenFileName,
                                                 savedLineNumberInfo,
                                                 savedRestorePointName,
                                                 savedStartTime,
                                                 savedAccumulatedTime);
                                                     
          savedImportStats = null; //let it be garbage collected?
          savedImporterScriptMessagePipe = null;
          savedImportScript = null;
          savedImporterEditingMessages = null;
        }
    }
  }

  public boolean isOpen(){
    return open;
  }



//--------------Admin Filing Cabinet------------------ BEGIN----------------------------------------------------

    private static final int ADMIN_FILING_CABINET_NUMBER_COLUMNS = 3;


  /**
   * Creates the administration cabinet only for directors allowed to edit their director form.
   * When created, it always has a director drawer, and an executive director also gets a
   * director-group drawer. The cabinet is laid out in three columns.
   */
  private void createAdminFilingCabinet(final int periodIndex){
    if(!FevLocalMain.getLocalMain().canEditMyDirectorForm()){
      return;
    }

    int numberColumns = ADMIN_FILING_CABINET_NUMBER_COLUMNS;
    FevString cabinetName = FevFilingCabinet.ADMINISTRATION_FILING_CABINET_NAME;
    FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
    FevDirectorGroupInfo directorGroupInfo = directorInfo.getDirectorGroupInfo(periodIndex);
    ArrayList<FevFilingDrawerContents> drawerContents =
                    new ArrayList<FevFilingDrawerContents>();
    boolean adminFilingCabinetHasContent = false;
    if(FevLocalMain.getLocalMain().canEditMyDirectorForm() || directorInfo.isExecutiveDirector()){
      FevFilingDrawerContents directorDrawerContents = getDirectorFilingDrawerContents();
      drawerContents.add(directorDrawerContents);
      adminFilingCabinetHasContent = true;
      if(FevLocalMain.getLocalMain().isExecutiveDirector()){
        FevFilingDrawerContents directorGroupDrawerContents = getDirectorGroupFilingDrawerContents();
        drawerContents.add(directorGroupDrawerContents);
        adminFilingCabinetHasContent = true;
      }
    }

    if(adminFilingCabinetHasContent){
      adminFilingCabinet = new FevEntityFilingCabinet(FevLocalMain.getLocalMain().getFevOffice(),
                                              cabinetName,
                                              numberColumns,
                                              drawerContents);
      addManagedClerkedSubPanel(adminFilingCabinet);
      adminFilingCabinet.setVisible(true);
    }
  }

  /**
   * Builds the director drawer. A form stack expression over the director master form supplies the
   * list of entries, and a text block describes each entry: director number at nominal character
   * column 3 and name at column 10, inside a box 40 characters wide and 1 high. The folder title
   * is read from the default dictionary, while the label goes through the layout script manager's
   * general message lookup.
   */
  private FevFilingDrawerContents getDirectorFilingDrawerContents(){
    FevMasterFormFormStackPath masterFormFormStackPath =
        new FevMasterFormFormStackPath();
    FevMasterForm directorMasterForm =
            FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE,
                                                      FevLocalMain.getLocalMain().getDBState());
    FevMasterFormFormStackPathComponent component =
        new FevMasterFormFormStackPathComponent(directorMasterForm, 3,
                                                FevReferenceLocation.UNSET_REFERENCE_LOCATION, false);
    masterFormFormStackPath =
          masterFormFormStackPath.getCopyWithAddedComponent(component, 3);
    FevFormStackExpression directorFormStackExpression =
                      new FevFormStackExpression(null, masterFormFormStackPath);
    // Voided director forms are included, so the drawer lists those entries as well.
    directorFormStackExpression.setIncludeVoidsFlag(true);

    FevTextBlockExpression contentsDescriptionExpression =
                      new FevTextBlockExpression(null);
    contentsDescriptionExpression.setPixelSizeFromNominalCharacterSize(new FevDimension(40, 1));

    FevTextBlockTerm directorNumberTextBlockTerm =
                         new FevTextBlockTerm(null, 100);

    FevMasterFormFieldPath directorNumberMasterFormFieldPath =
           new FevMasterFormFieldPath();
    // The number and name fields are located by their labels in the director master form rather
    // than by fixed indexes.
    int indexOfDirectorCode = directorMasterForm.getIndexOfFieldFromForm(
                                FevFormAndFieldCharacteristics.DIRECTOR_NUMBER_LABEL);
    FevMasterFormFieldPathComponent directorNumberMasterFormFieldPathComponent =
            new FevMasterFormFieldPathComponent(directorMasterForm, indexOfDirectorCode, false);
    directorNumberMasterFormFieldPath =
            directorNumberMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(
                                            directorNumberMasterFormFieldPathComponent, 4);
    FevFieldExpression directorNumberFieldExpression =
                       new FevFieldExpression(contentsDescriptionExpression, directorNumberMasterFormFieldPath);
    directorNumberTextBlockTerm.setFieldExpression(directorNumberFieldExpression);
    directorNumberTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(3, 0));

    FevTextBlockTerm directorNameTextBlockTerm =
                         new FevTextBlockTerm(null, 100);

    FevMasterFormFieldPath directorNameMasterFormFieldPath =
        new FevMasterFormFieldPath();
    int indexOfDirectorName = directorMasterForm.getIndexOfFieldFromForm(
                                FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL);

    FevMasterFormFieldPathComponent directorNameMasterFormFieldPathComponent =
            new FevMasterFormFieldPathComponent(directorMasterForm, indexOfDirectorName, false);
    directorNameMasterFormFieldPath =
            directorNameMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(
                                                directorNameMasterFormFieldPathComponent,
                                                4);
    FevFieldExpression directorNameFieldExpression =
                       new FevFieldExpression(contentsDescriptionExpression, directorNameMasterFormFieldPath);
    directorNameTextBlockTerm.setFieldExpression(directorNameFieldExpression);
    directorNameTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(10, 0));

    contentsDescriptionExpression.addTextBlockTerm(directorNumberTextBlockTerm);
    contentsDescriptionExpression.addTextBlockTerm(directorNameTextBlockTerm);

    FevString adminFilingCabinetDirectorFolderTitle = FevLayoutScriptManager.getDictionaryManger()
                                                                           .getDefaultDictionary()
                                                                           .getMessageText(getMessageLayoutID(), "AdminFilingCabinetDirectorFolderTitle");
    FevEntityFilingDrawerContents directorDrawerContents =
        new FevEntityFilingDrawerContents(adminFilingCabinetDirectorFolderTitle,
                                        100, false);
    FevString adminFilingCabinetDirectorFolderLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AdminFilingCabinetDirectorFolderLabel");
    FevFilingDrawerEntityFolder directorFolder = new FevFilingDrawerEntityFolder(
        adminFilingCabinetDirectorFolderLabel,
        adminFilingCabinetDirectorFolderTitle,
        directorFormStackExpression,
        contentsDescriptionExpression, new FevSelectionListContentsVariety());

    directorDrawerContents.addFolder(directorFolder);
    return directorDrawerContents;
  }

  /**
   * Built the same way as the director drawer, but over the director group master form, showing
   * the group code and description. Here the text block takes its size from its terms through
   * adjustSizeToTextBlockTerms instead of a fixed nominal character size.
   */
  private FevFilingDrawerContents getDirectorGroupFilingDrawerContents(){

    FevMasterFormFormStackPath masterFormFormStackPath =
        new FevMasterFormFormStackPath();
    FevMasterForm directorGroupMasterForm =
            FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE,
                                                          FevLocalMain.getLocalMain().getDBState());
    FevMasterFormFormStackPathComponent component = new FevMasterFormFormStackPathComponent(
                              directorGroupMasterForm, 3,
                              FevReferenceLocation.UNSET_REFERENCE_LOCATION, false);
    masterFormFormStackPath =
          masterFormFormStackPath.getCopyWithAddedComponent(component, 3);
    FevFormStackExpression directorGroupFormStackExpression =
                      new FevFormStackExpression(null, masterFormFormStackPath);
    directorGroupFormStackExpression.setIncludeVoidsFlag(true);

    FevTextBlockExpression contentsDescriptionExpression =
                      new FevTextBlockExpression(null);

    FevTextBlockTerm directorGroupCodeTextBlockTerm =
                         new FevTextBlockTerm(null, 100);

    FevMasterFormFieldPath directorGroupCodeMasterFormFieldPath =
           new FevMasterFormFieldPath();
    int indexOfDirectorCode =
        directorGroupMasterForm.getIndexOfFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_CODE_LABEL);
    FevMasterFormFieldPathComponent directorGroupCodeMasterFormFieldPathComponent =
                 new FevMasterFormFieldPathComponent(directorGroupMasterForm, indexOfDirectorCode, false);
    directorGroupCodeMasterFormFieldPath =
            directorGroupCodeMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(
                                                        directorGroupCodeMasterFormFieldPathComponent,
                                                        4);

    FevFieldExpression directorGroupCodeFieldExpression =
                       new FevFieldExpression(contentsDescriptionExpression, directorGroupCodeMasterFormFieldPath);
    directorGroupCodeTextBlockTerm.setFieldExpression(directorGroupCodeFieldExpression);
    directorGroupCodeTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(3, 0));

    FevTextBlockTerm directorGroupDescriptionTextBlockTerm =
                                     new FevTextBlockTerm(null, 100);

    FevMasterFormFieldPath directorGroupDescriptionMasterFormFieldPath =
        new FevMasterFormFieldPath();
    int indexOfDirectorName = directorGroupMasterForm.getIndexOfFieldFromForm(
                                FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL);

    FevMasterFormFieldPathComponent directorGroupDescriptionMasterFormFieldPathComponent =
            new FevMasterFormFieldPathComponent(directorGroupMasterForm, indexOfDirectorName, false);
    directorGroupDescriptionMasterFormFieldPath =
            directorGroupDescriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(
                                            directorGroupDescriptionMasterFormFieldPathComponent,
                                            4);

    FevFieldExpression directorGroupDescriptionFieldExpression =
                       new FevFieldExpression(contentsDescriptionExpression, directorGroupDescriptionMasterFormFieldPath);
    directorGroupDescriptionTextBlockTerm.setFieldExpression(directorGroupDescriptionFieldExpression);
    directorGroupDescriptionTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(10, 0));

    contentsDescriptionExpression.addTextBlockTerm(directorGroupCodeTextBlockTerm);
    contentsDescriptionExpression.addTextBlockTerm(directorGroupDescriptionTextBlockTerm);
    contentsDescriptionExpression.adjustSizeToTextBlockTerms(FevLocalMain.getLocalMain().getDBState());

    FevString adminFilingCabinetDirectorGroupFolderTitle = FevLayoutScriptManager.getDictionaryManger()
                                                                           .getDefaultDictionary()
                                                                           .getMessageText(getMessageLayoutID(), "AdminFilingCabinetDirectorGroupFolderTitle");
    FevEntityFilingDrawerContents directorDrawerContents =
        new FevEntityFilingDrawerContents(adminFilingCabinetDirectorGroupFolderTitle,
                                          100,
                                          false);
    FevString adminFilingCabinetDirectorGroupFolderLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AdminFilingCabinetDirectorGroupFolderLabel");
    FevFilingDrawerEntityFolder directorGroupFolder = new FevFilingDrawerEntityFolder(
        adminFilingCabinetDirectorGroupFolderLabel,
        adminFilingCabinetDirectorGroupFolderTitle,
        directorGroupFormStackExpression,
        contentsDescriptionExpression, new FevSelectionListContentsVariety());

    directorDrawerContents.addFolder(directorGroupFolder);
    return directorDrawerContents;
  }
  
  /**
   * Admin mode runs only those login procedure statements that are marked as office background
   * statements. They run as one local procedure on a short-lived assignment, and every other
   * statement is left out.
   */
  private void runBackgroundStatementForAdminMode(){
    FevProcedureStatement procedureStatement =
          getLoginProcedureStatement();
    ArrayList<FevStatement> statements = procedureStatement.getStatements();
    ArrayList<FevStatement> backgroundStatements = new ArrayList<FevStatement>();
    for(FevStatement statement: statements){
      if(statement.isOfficeBackgroundStatement()){
        backgroundStatements.add(statement);
      }
    }
    FevProcedureStatement backgroundProcedureStatement =
        new FevProcedureStatement(null, backgroundStatements);
    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Executes background procedure statement"));
    assignment.setPerformOnFormeverCentral(false);
    assignment.start();
    FevExecutionContext executionContext = assignment.getExecutionContext();
    assignment.executeLocalProcedure(backgroundProcedureStatement, executionContext);
    assignment.terminate();
  }

  /**
   * This runs the current login procedure and includes filing cabinet creation.
   * It needs to obtain the data from the Director Group form.
   */

  private void runLoginProcedure(){
    FevProcedureStatement procedureStatement =
          getLoginProcedureStatement();
    // Both default cabinet statements must be present for the cabinets to count as default. The
    // flag is set before the procedure runs.
    if(procedureStatement.hasDefaultEntityFilingCabinetStatement()
         && procedureStatement.hasDefaultFiscalFilingCabinetStatement()){
      FevLocalMain.getLocalMain().setFilingCabinetsAreDefault(true);
     }

    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Executes On Login Procedure "));
    assignment.setPerformOnFormeverCentral(false);
    assignment.start();
    FevExecutionContext executionContext = assignment.getExecutionContext();
    assignment.executeLocalProcedure(procedureStatement, executionContext);
    assignment.terminate();
    // With default cabinets, the entity cabinet whose name matches the localized default name goes
    // to (20, 20). The first fiscal-year cabinet goes below it at that cabinet's scaled height
    // plus 30; a 400 high entity cabinet puts it at y 430. Both loops read subPanels, so they see
    // the cabinets the procedure has just added.
    if(FevLocalMain.getLocalMain().isFilingCabinetsAreDefault()){
      FevEntityFilingCabinet entityFilingCabinet = null;
      for(FevPanel subPanel: subPanels){
        if(subPanel instanceof FevEntityFilingCabinet){
          entityFilingCabinet = (FevEntityFilingCabinet) subPanel;
          if(entityFilingCabinet.getCabinetName()
                      .equals(FevLayoutScriptManager.getMessageText(FevEntityFilingCabinetStatement.getMessageLayoutID(),
                                                                  "EntityFilingCabinetName"))){
            entityFilingCabinet.setPosition(20,20);
            break;
          }
        }
      }
      for(FevPanel subPanel: subPanels){
        if(subPanel instanceof FevFiscalYearFilingCabinet){
          FevFiscalYearFilingCabinet fiscalYearFilingCabinet = (FevFiscalYearFilingCabinet)subPanel;
          fiscalYearFilingCabinet.setPosition(20,entityFilingCabinet.getScaledHeight()+30);
          break;
        }
      }
    }
  }

  /**
   * The login procedure is taken from the director group info for the current period index, so it
   * can differ from one period to another.
   */
  private FevProcedureStatement getLoginProcedureStatement(){
    FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
    FevDirectorGroupInfo directorGroupInfo =
                    directorInfo.getDirectorGroupInfo(
                                FevLocalMain.getLocalMain().getCurrentPeriodIndex());
    return directorGroupInfo.getOnLoginProcedureStatement();
  }

//--------------Admin Filing Cabinet------------------ END----------------------------------------------------

  public boolean isLoggedIn(){
    return loggedIn;
  }

  public boolean isInitialized(){
    return initialized;
  }

  /**
   * Setting this to true also reapplies the stored background info, which setBackgroundInfo does
   * not draw until the office is initialized. The frame is maximized in either case.
   */
  public void setInitialized(final boolean initialized){
    this.initialized = initialized;
    if(initialized){
      resetBackgroundInfo();
    }
    FevLocalMain.getLocalMain().getFevLocalFrame().maximize();
  }
  

  /**
   * Runs under the shared paint lock, which the finally block releases even if storing throws.
   * Nothing is stored while isStoreDirectorStateActive is false.
   */
  public void storeDirectorState(){
    FevPanel.seizePaintLock();
    try{
      if(this.isStoreDirectorStateActive()){
        storeDirectorStateSynchronized();
      }
    }finally{
      FevPanel.releasePaintLock();
    }

  }

  /**
   * Serializes the clerk tree into a property named after the current period's internal name and
   * replaces that period's entry under DIRECTOR_PERIOD_STATES; other periods' entries stay in
   * place. The merged state is written through an assignment and then set on the director info so
   * later lookups see it. Because this reads the current period reference, periodChange must call
   * it before the period index changes.
   */
  private void storeDirectorStateSynchronized(){
    FevString currentPeriodInternalName = FevLocalMain.getLocalMain()
                .getCurrentPeriodRef().getPeriodInternalName();
    final FevComplexProperty periodProperty = new FevComplexProperty(currentPeriodInternalName);
    getFevClerk().storeState(periodProperty);
    FevComplexProperty directorState = FevLocalMain.getLocalMain()
                              .getDirectorInfo().getDirectorState();
    if(directorState == null){
      directorState = new FevComplexProperty("DIRECTOR_STATE"); //not quite sure this will ever be called
    }
    FevComplexProperty periodStates =
                directorState.getOrCreateComplexSubProperty("DIRECTOR_PERIOD_STATES");
    periodStates.replaceOrAddProperty(periodProperty);
    FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("Stores director properties"));
    assistant.start();
    assistant.writePersistentDirectorProperty(directorState);
    assistant.terminate();
    FevLocalMain.getLocalMain().getDirectorInfo().setDirectorState(directorState);
  }

  /**
   * Holds the paint lock for the whole restore, which creates folders and reorders the sub-panels.
   */
  public void restoreDirectorState(){
    FevPanel.seizePaintLock();
    try{
      restoreDirectorStateSynchronized();
    }finally{
      FevPanel.releasePaintLock();
    }
  }
  
  /**
   * When the director has no state at all, the current layout is stored instead of restored.
   * Otherwise folders are created in a first pass so that a second pass can move each stored data
   * entry selection page into its folder by index. Only then does the clerk restore positions and
   * settings from the period state.
   */
  private void restoreDirectorStateSynchronized(){
    FevString currentPeriodInternalName = FevLocalMain.getLocalMain()
                .getCurrentPeriodRef().getPeriodInternalName();
    FevComplexProperty directorState = FevLocalMain.getLocalMain()
                              .getDirectorInfo().getDirectorState();
    FevComplexProperty currentPeriodState = null;
    if (directorState == null) {
      Log.info("No property for director. Default settings used.");
      storeDirectorState(); 
      return;
    }else{
      FevComplexProperty periodStates =
          directorState.getComplexProperty("DIRECTOR_PERIOD_STATES");
      if(periodStates != null){
        currentPeriodState =
          periodStates.getComplexProperty(currentPeriodInternalName);
      }
    }
    // A director state without an entry for this period gets only a fatal log; both open methods
    // check for the entry before they call restore.
    if(currentPeriodState == null){
      Log.fatal("No property for director. Should have used the default set up.");
    }else{
      FevMain.stopWatch.reset();
      Log.info("Restoring director settings from file.");
      // The office clerk's own entry, stored under its store/restore name, holds UNDERLING_STATE,
      // with one child property per sub-clerk. Folder entries are recognized by the
      // FevFolderClerk- name prefix.
      FevComplexProperty individualProperty = (FevComplexProperty)
                    currentPeriodState.getProperty(getFevClerk().getStoreRestoreName());
      FevComplexProperty underlingProperties =
                      (FevComplexProperty)individualProperty.getProperty("UNDERLING_STATE");
      Iterator<FevProperty> underlingIterator = underlingProperties.getSubPropertyIterator();

      //first pass gets all folders from their properties and puts them in the office
      while(underlingIterator.hasNext()){
        FevProperty property = underlingIterator.next();
        String propertyName = property.getPropertyName();
        if(propertyName.startsWith("FevFolderClerk-")){
          FevComplexProperty folderProperty = (FevComplexProperty)property;
          int folderIndex = FevFolderClerk.getFolderIndexFromSpecializedProperty(folderProperty);
          createNewFolder(new FevPoint(0,0), folderIndex);
        }
      }
      underlingIterator = underlingProperties.getSubPropertyIterator();
      //second pass puts the data entry form set selection pages in the folders

      while(underlingIterator.hasNext()){
        FevProperty property = underlingIterator.next();
        String propertyName = property.getPropertyName();
        if(propertyName.startsWith("FevFolderClerk-")){
          FevComplexProperty folderProperties = (FevComplexProperty)property;
          FevComplexProperty memberProperties = 
                              (FevComplexProperty)folderProperties.getProperty("UNDERLING_STATE");
          Iterator<FevProperty> memberIterator = memberProperties.getSubPropertyIterator();
          while(memberIterator.hasNext()){
            FevComplexProperty memberProperty = (FevComplexProperty)memberIterator.next();
            int indexOfContainingFolder =
                  FevDataEntryFormSetSelectionClerk.getIndexOfContainingFolderFromSpecializedProperty(memberProperty);
            String memberPropertyName = memberProperty.getPropertyName();
            String fullPropertyName = putDataEntryFormSetSelectionPageInFolder(memberPropertyName, indexOfContainingFolder);
            // Member properties are renamed to the page's full URL-encoded store/restore name,
            // because findDataEntrySelectionPageByPropertyName matched the stored name only as a
            // prefix. After renaming, the property carries the exact name reported by the page's
            // clerk.
            memberProperty.setPropertyName(fullPropertyName);
          }
        }
      }
      getFevClerk().restoreState(currentPeriodState);
      // Sorts sub-panels by layer first and then by restored z-order index, using the key layer
      // times 10000 plus the index. Example: layer 1 with index 3 gives 10003 and layer 0 with
      // index 50 gives 50, so the layer-0 panel sorts first.
      Comparator<FevPanel> comparator = new Comparator<FevPanel>(){
            @Override
            public int compare(final FevPanel panel1, final FevPanel panel2){ //positive means panel1 on top of panel 2.
                int key1 = panel1.getLayer()*10000 + panel1.getRestoredZOrderIndex();
                int key2 = panel2.getLayer()*10000 + panel2.getRestoredZOrderIndex();
                return key1 - key2;
            }
        };
        Collections.sort(subPanels, comparator);
    }
  }
  
    /**
     * Delegates to the office clerk, which keeps track of folder indexes.
     */
    public int getLargestExistingFolderIndex(){
      return ((FevOfficeClerk)getFevClerk()).getLargestExistingFolderIndex();
    }

  /**
   * Returns null and moves nothing when no page matches the name. A matching page is shrunk to
   * scale 0.1, and it is reinserted only if a folder with the given index exists.
   */
  private String putDataEntryFormSetSelectionPageInFolder(
                          final String propertyName,
                          final int indexOfContainingFolder){
    FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = 
                  findDataEntrySelectionPageByPropertyName(propertyName);
    if(dataEntryFormSetSelectionPage == null){
      return null;
    }
    dataEntryFormSetSelectionPage.setScaleFactor(0.1F);
    FevFolder folder = findFolderByFolderIndex(indexOfContainingFolder);
    if(folder != null){
      folder.reinsertWidgetPanelIntoFolder(dataEntryFormSetSelectionPage);
    }
    return dataEntryFormSetSelectionPage.getFevClerk().getStoreRestoreName().encodeForURL();
  }

  /**
   * Searches only the office's direct sub-panels in order and returns null when no folder has the
   * index.
   */
  public FevFolder findFolderByFolderIndex(final int folderIndex){
    ArrayList<FevPanel> subPanels = getSubPanels();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevFolder){
        FevFolder folder = (FevFolder)subPanel;
        if(folder.getFolderIndex() == folderIndex){
          return folder;
        }
      }
    }
    return null;
  }

  /**
   * Matches by prefix of the clerk's URL-encoded store/restore name and returns the first page in
   * sub-panel order, so a short stored name can match a longer page name.
   */
  public FevDataEntryFormSetSelectionPage findDataEntrySelectionPageByPropertyName(
                                      final String propertyName){
    ArrayList<FevPanel> subPanels = getSubPanels();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
                                      (FevDataEntryFormSetSelectionPage)subPanel;
        FevDataEntryFormSetSelectionClerk dataEntryFormSetSelectionClerk =
              (FevDataEntryFormSetSelectionClerk)dataEntryFormSetSelectionPage.getFevClerk();
        if(dataEntryFormSetSelectionClerk.getStoreRestoreName().encodeForURL().startsWith(propertyName)){
          return dataEntryFormSetSelectionPage;
        }
      }
    }
    return null;
  }

  /**
   * Requires an exact form type match. The first page in sub-panel order wins, and null means none
   * exists.
   */
  public FevDataEntryFormSetSelectionPage findDataEntrySelectionPageByFormType(final FevString formType){
    ArrayList<FevPanel> subPanels = getSubPanels();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
                                      (FevDataEntryFormSetSelectionPage)subPanel;
        if(dataEntryFormSetSelectionPage.getFormType().equals(formType)){
          return dataEntryFormSetSelectionPage;
        }
      }
    }
    return null;
  }

  /**
   * Created only when the master form designer is visible. The (300, 300) position and 0.2 scale
   * are replaced by setNormalPeriodInitialPositions when default positions are laid out.
   */
  private void createMasterFormSelectionPageIfAllowed(){
    if(FevLocalMain.getLocalMain().isMasterFormDesignerVisible()){
      masterFormSetSelectionPage = new FevMasterFormSetSelectionPage(this);
      masterFormSetSelectionPage.setPosition(300, 300);
      masterFormSetSelectionPage.setScaleFactor(0.2);
      addManagedClerkedSubPanel(masterFormSetSelectionPage);
    }
  }

  public FevMasterFormSetSelectionPage getMasterFormSetSelectionPage(){
    return masterFormSetSelectionPage;
  }

  public FevReportSetSelectionPage getReportSetSelectionPage(){
    return reportSetSelectionPage;
  }

  public FevExportSetSelectionPage getExportSetSelectionPage(){
    return exportSetSelectionPage;
  }

  private void createReportSelectionPageIfAllowed(){
    if(FevLocalMain.getLocalMain().isReportDesignerVisible()){
      reportSetSelectionPage = new FevReportSetSelectionPage(this);
      addManagedClerkedSubPanel(reportSetSelectionPage);
    }
  }

  private void createExportSelectionPageIfAllowed(){
    if(FevLocalMain.getLocalMain().isExportDesignerVisible()){
      exportSetSelectionPage = new FevExportSetSelectionPage(this);
      addManagedClerkedSubPanel(exportSetSelectionPage);
    }
  }

  /**
   * True when any designer page that exists has at least one form open for editing. A page that
   * was never created counts as not in use.
   */
  public boolean isFormDesignSubSystemInUse(){
    boolean actualMasterFormsBeingEdited = false;
    if(masterFormSetSelectionPage != null){
      ArrayList<FevMasterForm> masterFormsBeingEdited =
                        masterFormSetSelectionPage.getTopLevelMasterFormsBeingEdited();
      actualMasterFormsBeingEdited = (masterFormsBeingEdited.size() > 0);
    }
    boolean actualReportFormsBeingDesigned = false;
    if(reportSetSelectionPage != null){
      ArrayList<FevMasterForm> reportFormsBeingEdited =
                        reportSetSelectionPage.getReportMasterFormsBeingEdited();
      actualReportFormsBeingDesigned = (reportFormsBeingEdited.size() > 0);
    }
    boolean actualExportFormsBeingDesigned = false;
    if(exportSetSelectionPage != null){
      ArrayList<FevMasterForm> exportFormsBeingEdited =
                        exportSetSelectionPage.getExportMasterFormsBeingEdited();
      actualExportFormsBeingDesigned = (exportFormsBeingEdited.size() > 0);
    }
    return actualMasterFormsBeingEdited ||
           actualReportFormsBeingDesigned ||
           actualExportFormsBeingDesigned;
  }


  /**
   * Only top-level master forms are named. The list is empty when the designer page was not
   * created.
   */
  public ArrayList<FevString> getFormNamesOfMasterFormsBeingEdited(){
    ArrayList<FevString> formNamesOfMasterFormsBeingEdited =
                    new ArrayList<FevString>();
    if(masterFormSetSelectionPage != null){
      ArrayList<FevMasterForm> masterFormsBeingEdited =
                        masterFormSetSelectionPage.getTopLevelMasterFormsBeingEdited();
      for(FevMasterForm masterForm: masterFormsBeingEdited){
        formNamesOfMasterFormsBeingEdited.add(masterForm.getFormName());
      }
    }
    return formNamesOfMasterFormsBeingEdited;
  }

  /**
   * Maps each top-level master form being edited to its main form panel.
   * refreshFieldClipboardsBeingDisplayed uses this to reach every displayed clipboard.
   */
  public ArrayList<FevMasterMainFormPanel> getMasterMainFormPanelsBeingEdited(){
    ArrayList<FevMasterMainFormPanel> masterMainFormPanelsBeingEdited =
                    new ArrayList<FevMasterMainFormPanel>();
    if(masterFormSetSelectionPage != null){
      ArrayList<FevMasterForm> masterFormsBeingEdited =
                        masterFormSetSelectionPage.getTopLevelMasterFormsBeingEdited();
      for(FevMasterForm masterForm: masterFormsBeingEdited){
        masterMainFormPanelsBeingEdited.add(masterForm.getMasterMainFormPanel());
      }
    }
    return masterMainFormPanelsBeingEdited;
  }

  /**
   * The report and export variants follow the same pattern, each reading its own selection page
   * and returning an empty list when that page is absent.
   */
  public ArrayList<FevString> getFormNamesOfReportsBeingEdited(){
    ArrayList<FevString> formNamesOfReportsBeingEdited =
                      new ArrayList<FevString>();
    if(reportSetSelectionPage != null){
      ArrayList<FevMasterForm> reportsBeingEdited =
                        reportSetSelectionPage.getReportMasterFormsBeingEdited();
      for(FevMasterForm masterForm: reportsBeingEdited){
        formNamesOfReportsBeingEdited.add(masterForm.getFormName());
      }
    }
    return formNamesOfReportsBeingEdited;
  }

  public ArrayList<FevString> getFormNamesOfExportsBeingEdited(){
    ArrayList<FevString> formNamesOfExportsBeingEdited =
                      new ArrayList<FevString>();
    if(exportSetSelectionPage != null){
      ArrayList<FevMasterForm> exportsBeingEdited =
                        exportSetSelectionPage.getExportMasterFormsBeingEdited();
      for(FevMasterForm masterForm: exportsBeingEdited){
        formNamesOfExportsBeingEdited.add(masterForm.getFormName());
      }
    }
    return formNamesOfExportsBeingEdited;
  }

  /**
   * Only data entry selection pages that currently display forms add their form name.
   */
  public ArrayList<FevString> getFormNamesOfDataEntryFormsBeingEdited(){
    ArrayList<FevString> formNameOfDataEntryFormsBeingEdited =
                          new ArrayList<FevString>();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = (FevDataEntryFormSetSelectionPage)subPanel;
        if(dataEntryFormSetSelectionPage.hasDisplayedDataEntryForms()){
          formNameOfDataEntryFormsBeingEdited.add(dataEntryFormSetSelectionPage.getFormName());
        }
      }
    }
    return formNameOfDataEntryFormsBeingEdited;
  }

  /**
   * Several pages may share a form type, so every match is returned, unlike
   * findDataEntrySelectionPageByFormType, which returns only the first.
   */
  public ArrayList<FevDataEntryFormSetSelectionPage> getDataEntryFormSetSelectionPagesWithGivenFormType(
                                                     final FevString formType){
    ArrayList<FevDataEntryFormSetSelectionPage> selectionPagesForFormType =
                                                    new ArrayList<FevDataEntryFormSetSelectionPage>();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
                                                  (FevDataEntryFormSetSelectionPage)subPanel;
        if(dataEntryFormSetSelectionPage.getFormType().equals(formType)){
          selectionPagesForFormType.add(dataEntryFormSetSelectionPage);
        }
      }
    }
    return selectionPagesForFormType;
  }

  /**
   * Each saved form is delivered to every selection page of its form type, so all open lists for
   * that type are notified.
   */
  public void handleNotificationOfSavedForms(final ArrayList<FevTopLevelDataEntryForm> dataEntryForms){
    for(FevTopLevelDataEntryForm dataEntryForm: dataEntryForms){
      FevString formType = dataEntryForm.getFormType();
      ArrayList<FevDataEntryFormSetSelectionPage> selectionPages =
                                        getDataEntryFormSetSelectionPagesWithGivenFormType(formType);
      for(FevDataEntryFormSetSelectionPage setSelectionPage: selectionPages){
        setSelectionPage.handleSavedFormNotification(dataEntryForm);
      }
    }
  }

  /**
   * Each data entry selection page that is a direct sub-panel is given the locale directly.
   */
  public void setCurrentLocale(final FevLocale locale){
    ArrayList<FevDataEntryFormSetSelectionPage> selectionPagesForFormType =
                                                    new ArrayList<FevDataEntryFormSetSelectionPage>();
    // A period change has disposed the sub-panels: the pages made next read the locale themselves.
    if(subPanels == null){
      return;
    }
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
                                                  (FevDataEntryFormSetSelectionPage)subPanel;
        dataEntryFormSetSelectionPage.setCurrentActiveLocale(locale);
      }
    }
  }

  /**
   * A page is included when its form type is the given type or when it reports a dependence on
   * that type for the given database state. The else-if means each page is added at most once.
   */
  public ArrayList<FevDataEntryFormSetSelectionPage> getDataEntryFormSetSelectionPagesWithOrDependentOnGivenFormType(
                                         final FevString formType, final FevDBState dbState){
    ArrayList<FevDataEntryFormSetSelectionPage> selectionPagesForFormType =
                                                    new ArrayList<FevDataEntryFormSetSelectionPage>();
    for(FevPanel subPanel: subPanels){
      if(subPanel instanceof FevDataEntryFormSetSelectionPage){
        FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
                                                  (FevDataEntryFormSetSelectionPage)subPanel;
        if(dataEntryFormSetSelectionPage.getFormType().equals(formType)){
          selectionPagesForFormType.add(dataEntryFormSetSelectionPage);
        }else if(dataEntryFormSetSelectionPage.isDependentOnFormType(formType, dbState)){
          selectionPagesForFormType.add(dataEntryFormSetSelectionPage);
        }
      }
    }
    return selectionPagesForFormType;
  }


  /**
   * The widget starts in calendar start-up mode when the fiscal calendar has not been started yet.
   */
  private void createCalendarWidget(){
    boolean calendarStartUp = !FevLocalMain.getLocalMain().returnFiscalCalendar().isStarted();
    calendarWidget = new FevCalendarWidget(this, calendarStartUp);
    addManagedClerkedSubPanel(calendarWidget);
  }

  
  /**
   * Returns the time machine under this name; the value is null when the time machine is not
   * visible for this director.
   */
  public FevTimeMachine getChrontroller(){
    return timeMachine;
  }

  private void createTimeMachine(){
    if(FevLocalMain.getLocalMain().isChrontrollerVisible()){
      timeMachine = new FevTimeMachine(this);
      addManagedClerkedSubPanel(timeMachine);
    }
  }

  /**
   * The exit widget is always created and put in layer 4001. When its setting hides it, it stays
   * attached as a hidden sub-panel, and setNormalPeriodInitialPositions relies on it existing when
   * it places the help widget.
   */
  private void createExitWidget(){
    exitWidget = new FevExitWidget(this);
    addManagedClerkedSubPanel(exitWidget);
    this.setLayer(exitWidget, 4001);
    if(!FevLocalMain.getLocalMain().isExitWidgetVisible()){
      exitWidget.setVisible(false);
    }
  }
 
  public FevExitWidget getExitWidget(){
    return exitWidget;
  }

  private void createHelpWidget(){
    if(FevLocalMain.getLocalMain().isHelpWidgetVisible()){
      helpWidget = new FevHelpWidget(this);
      addManagedClerkedSubPanel(helpWidget);
    }
  }

  /**
   * Created only when the visibility setting allows it, with exchange rates restored to the last
   * saved values. With show set to false the exchange is kept in the field but not added as a
   * sub-panel.
   */
  private void createCurrencyExchange(final boolean show){
    if(FevLocalMain.getLocalMain().isCurrencyExchangeVisible()){
      currencyExchange = new FevCurrencyExchange(this);
      currencyExchange.getCurrencyExchangePanel().restoreExchangeRatesToLastSaved();
      if(show){
        addManagedClerkedSubPanel(currencyExchange);
      }

    }
  }

  public FevCurrencyExchange getCurrencyExchange(){
    return currencyExchange;
  }

  /**
   * The factory may return null, in which case nothing is added and the field stays null.
   */
  private void createReportActionPad(){
    if(FevLocalMain.getLocalMain().isReportRequesterVisible()){
      double scaleFactor = 1.0;
      reportActionPad = FevReportActionPad.createDefaultReportActionPad(this);
      if(reportActionPad != null){
        addManagedClerkedSubPanel(reportActionPad);
        reportActionPad.setVisible(true);
      }
    }
  }


  /**
   * The report pad lookups scan the sub-panels instead of reading the field, so they reflect what
   * is attached to the office at that moment.
   */
  public boolean doesReportActionPadExist(){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        if(panel instanceof FevReportActionPad){
          return true;
        }
      }
    }
    return false;
  }

  public FevReportActionPad getReportActionPad(){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        if(panel instanceof FevReportActionPad){
          return (FevReportActionPad)panel;
        }
      }
    }
    return null;
  }
    /**
   * Returns the report stack whose ID string starts with the given tag.
   *
   * @param tag requester tag to find
   * @return requester stack if the tag is found in one of the
   *  report stacks. Or else returns null
   */

  public FevReportStack findTaggedReportStack(final FevString tag){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        // Report stacks match by ID string prefix, whereas findTaggedExportStack requires an exact
        // match. A panel with a matching ID that is not a report stack triggers a fatal log.
        if(panel.getIDString().startsWith(tag)){
          if(!(panel instanceof FevReportStack)){
            Log.fatal("Expecting FevReportStack. Found: %s", panel.getClassName());
          }
          return (FevReportStack)panel;
        }
      }
    }
    return null;
  }

  /**
   * The pad starts at the origin at scale 1.0 until setNormalPeriodInitialPositions moves it.
   */
  private void createExportActionPad(){
    if(FevLocalMain.getLocalMain().isExportRequesterVisible()){
      FevPoint fixedPosition = new FevPoint(0, 0);
      double scaleFactor = 1.0;
      exportActionPad = FevExportActionPad.createDefaultExportActionPad(this);
      if(exportActionPad != null){
        exportActionPad.setPosition(fixedPosition);
        exportActionPad.setScaleFactor(scaleFactor);
        addManagedClerkedSubPanel(exportActionPad);
        exportActionPad.setVisible(true);
      }
    }
  }


  public boolean doesExportActionPadExist(){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        if(panel instanceof FevExportActionPad){
          return true;
        }
      }
    }
    return false;
  }

  public FevExportActionPad getExportActionPad(){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        if(panel instanceof FevExportActionPad){
          return (FevExportActionPad)panel;
        }
      }
    }
    return null;
  }

  public FevExportStack findTaggedExportStack(final FevString tag){
    ArrayList<FevPanel> subPanels = getSubPanels();
    if(subPanels != null){
      for(FevPanel panel: subPanels){
        if(panel.getIDString().equals(tag)){
          if(!(panel instanceof FevExportStack)){
            Log.fatal("Expecting FevExportStack. Found: %s", panel.getClassName());
          }
          return (FevExportStack)panel;
        }
      }
    }
    return null;
  }

  /**
   * Stores the leaving period's layout first, because storeDirectorState names the entry after the
   * current period and both branches below change that period. Neither branch rebuilds the office.
   */
  public void periodChange(final FevAccountingPeriodRef newPeriod){
    
    storeDirectorState();
    if(newPeriod.isFiscalCalendarPeriod()){
      changeToFiscalCalendarPeriod();
    }else{
      changeToPeriod(newPeriod);
    }
    invalidateAllOffScreenBuffers();
  }


  /**
   * Disposes every sub-panel and drops the widget references before switching the period index.
   * The previous index is recorded unless it was the calendar period, so leaving admin mode keeps
   * the last normal period as the previous one. Under automated event handling, the importer clerk
   * is told that office setup has finished.
   */
  private void changeToPeriod(final FevAccountingPeriodRef newPeriod){
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    int newPeriodIndex = newPeriod.getPeriodIndex();
    this.disposeSubPanels();
    adminOperationsSelector = null;
    currencyExchange = null;
    masterFormSetSelectionPage = null;
    reportSetSelectionPage = null;
    exportSetSelectionPage = null;
    welcomeBook = null;
    calendarWidget = null;
    adminFilingCabinet = null;
    timeMachine = null;
    currencyExchange = null;

    
    int previousPeriodIndex = localMain.getCurrentPeriodIndex();
    localMain.setCurrentPeriodIndex(newPeriodIndex);
    if(previousPeriodIndex != FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD){
      localMain.setPreviousPeriodIndex(previousPeriodIndex);
    }
    if(localMain.getEventHandler().isAutomated()){
      FevImporterClerk importerClerk = (FevImporterClerk) importer.getFevClerk();
      importerClerk.officeSetupFinished();
    }
  }

  /**
   * Disposes the sub-panels and clears the admin selector reference before the main object
   * switches to the fiscal calendar period. The previous index is recorded by the same rule as
   * changeToPeriod.
   */
  private void changeToFiscalCalendarPeriod(){
      disposeSubPanels();
      adminOperationsSelector = null;
      int previousPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
      if(previousPeriodIndex != FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD){
        FevLocalMain.getLocalMain().setPreviousPeriodIndex(previousPeriodIndex);
      }
      FevLocalMain.getLocalMain().setFiscalCalendarPeriod();
  }
  
  /**
   * The off-screen buffer is sized to the canvas, so it covers only the visible part of the
   * office.
   */
  @Override
  public FevDimension getOffScreenBufferSize(){
    return FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension();
  }


  /**
   * Maps the buffer rectangle into office coordinates: it is scaled through affineTransform and
   * then shifted by the office position, the same mapping getFevOfficePoint applies to mouse
   * points.
   */
  @Override
  public FevRectangle getPanelToBufferMappingRectangle(){                  
    FevRectangle boundingRectangle = new FevRectangle(new FevPoint(0,0), getOffScreenBufferSize());
    return this.affineTransform.transform(boundingRectangle).translate(this.getX(), this.getY());
  }

  /**
   * Office-to-canvas mapping for a single rectangle. getCanvasInvalidArea maps each rectangle of
   * an area this way and combines the results.
   */
  public FevRectangle getCanvasRectangle(final FevRectangle rectangle){
    return getFevOfficeTransform().transform(rectangle);
  }

  public FevRectangularArea getCanvasInvalidArea(final FevRectangularArea invalidArea){
    FevRectangularArea canvasInvalidArea = new FevRectangularArea();
    Iterator<FevRectangle> iterator = invalidArea.iterator();
    while(iterator.hasNext()){
      FevRectangle rectangle = iterator.next();
      canvasInvalidArea = canvasInvalidArea.combineRectangle(getCanvasRectangle(rectangle));
    }
    return canvasInvalidArea;
  }

  /**
   * Inverse of the mouse mapping: the reverse of affineTransform, translated by minus the office
   * position. It maps office positions to canvas positions.
   */
  @Override
  public FevAffineTransform getFevOfficeTransform(){
    return this.affineTransform.reverse().getCopyWithTranslation(
                                  -this.getX(),
                                  -this.getY());
  }

  @Override
  public FevAffineTransform getOffScreenBufferTransform(){
    return getFevOfficeTransform();
  }

  /**
   * The office is the root of the panel tree, so its concatenated transform is the identity and
   * getFevOfficePositionOfPoint returns points unchanged.
   */
  @Override
  public FevAffineTransform getConcatenatedTransform(){
    return new FevAffineTransform();
  }

  @Override
  public FevPoint getFevOfficePositionOfPoint(final FevPoint p){
    return p;
  }

  public FevPoint getPanelPositionFromFevOfficePosition(final FevPoint fevOfficePosition){
    return fevOfficePosition;
  }
  
  /**
   * Sub-panel positions and sizes are mapped to canvas space with getFevOfficeTransform.
   */
  @Override
  public FevPoint getTransformedPositionOfPanel(final FevPanel subPanel){
    return getFevOfficeTransform().transform(subPanel.getPosition());
  }
  
  @Override
  public FevDimension getTransformedSizeOfPanel(final FevPanel panel){
    return getFevOfficeTransform().transform(panel.getSize());
  }

  @Override
  public FevRectangularArea getTransformedRectangularArea(final FevRectangularArea area){
    return area.transform(getFevOfficeTransform());
  }


  /**
   * The source info starts from the office point under the mouse and is then completed by
   * updateSourceInfo.
   */
  public FevSourceInfo getSourceInfo(final FevPoint mousePoint){
    FevPoint fevOfficePoint = getFevOfficePoint(mousePoint);
    FevSourceInfo sourceInfo = new FevSourceInfo(this, fevOfficePoint);
    updateSourceInfo(sourceInfo);
    return sourceInfo;
  }

  public void updateSourceInfo(final FevPoint mousePoint, final FevSourceInfo sourceInfo){
    FevPoint fevOfficePoint = getFevOfficePoint(mousePoint);
    sourceInfo.updatePosition(fevOfficePoint);
  }

  /**
   * Canvas-to-office mapping: the point goes through affineTransform and then has the office
   * position added. Example: a transformed point of (50, 40) with the office at (200, 100) gives
   * (250, 140). Without a transform, a fatal log is written and null is returned.
   */
  private FevPoint getFevOfficePoint(FevPoint mousePoint){
    FevAffineTransform fevOfficePanelTransform = getAffineTransform();
    if(fevOfficePanelTransform != null){
      mousePoint = fevOfficePanelTransform.transform(mousePoint);
      int fevOfficePointX = mousePoint.getX() + getX();
      int fevOfficePointY =  mousePoint.getY() + getY();
      return new FevPoint(fevOfficePointX, fevOfficePointY);
    }else{
      Log.fatal("FevOffice transform not set");
    }
    return null;
  }

  /**
   * Copies the  FevOffice OffScreenBuffer for example onto the FevCanvas for display.
   *
   * @param targetGraphics FevGraphics object for doing the copying
   */

  public void copyToGraphic(final FevG2D targetGraphics){
    // Copies to the target's origin; a null buffer triggers a fatal log before the copy.
    if(offScreenBuffer == null){
      Log.fatal("Unexpected null off screen buffer for FevOffice");
    }
    offScreenBuffer.copy(targetGraphics, 0, 0);
  }

  @Override
  protected boolean isHiearchiallyRectangular(){
    return true;
  }

  /**
   * Rebuilds the off-screen buffer only when one already exists, so before the first totallyRedraw
   * this creates nothing.
   */
  public void resizeFevOfficeCanvasBuffer(final FevDimension newCanvasSize){ //canvas size just for consistency with Panel code
    FevDimension dimension = this.getFevOfficeTransform().transform(this.getSize());
    if(offScreenBuffer != null){
      offScreenBuffer = new FevOffScreenBuffer(this);
      offScreenBuffer.update();
    }
  }
  
  /**
   * Moving the office through this overload rebuilds any existing off-screen buffer, whereas
   * setPosition(FevPoint) only invalidates buffers.
   */
  @Override
  public void setPosition(final int x, final int y){
    super.setPosition(x, y);
    if(offScreenBuffer != null){
      offScreenBuffer = new FevOffScreenBuffer(this);
      offScreenBuffer.update();
    }
  }



  @Override
  public FevPoint getPosition(){
    return super.getPosition();
  }

  /**
   * Performs the same rebuild as after a resize: the buffer is recreated from the office's current
   * state.
   */
  public void repositionFevOfficeCanvasBuffer(final FevPoint newPosition){
    if(offScreenBuffer != null){
      offScreenBuffer = new FevOffScreenBuffer(this);
      offScreenBuffer.update();
    }
  }

  /**
   * This sets up and initializes a totally new FevOffice OffScreenBuffer.
   * The calling activity is thus separate from the repainting that will
   * occur when updating the FevOffice window itself.
   */

  public void totallyRedraw(){
    // Sub-panel buffers are invalidated first so the new office buffer is built from freshly drawn
    // sub-panels. After that the canvas is asked for a full repaint.
    invalidateAllSubPanelOffScreenBuffers();
    offScreenBuffer = new FevOffScreenBuffer(this);
    offScreenBuffer.update();
    FevLocalMain.getLocalMain().getFevCanvas().scheduleTotalRepaint();
  }


  @Override
  public void invalidate(final FevRectangularArea invalidRectangularArea){
    invalidateRectangularAreaInOffScreenBuffer(invalidRectangularArea);
  }
  
  /**
   * Returns early when there is no buffer or nothing is invalid. Otherwise the buffer is updated,
   * the area that was pending is converted to canvas coordinates and merged into the canvas's
   * screen-copy area, and the canvas is repainted.
   */
  public void updateFevOfficeIfNecessary(){
    if(offScreenBuffer == null){
      return;
    }
    FevRectangularArea invalidArea = offScreenBuffer.getInvalidArea();
    if(invalidArea == null){
      return;
    }
    if(invalidArea.isEmpty()){
      return;
    }
    offScreenBuffer.update();
    FevRectangularArea canvasInvalidArea = getCanvasInvalidArea(invalidArea);
    FevLocalMain.getLocalMain().getFevCanvas().combineInvalidAreaForScreenCopying(canvasInvalidArea);
    this.repaintScreen();
  }


  /**
   * Works like updateFevOfficeIfNecessary without the repaint, and it creates the buffer if it is
   * missing. The invalid area is read before update, so the area passed on is the one that was
   * pending.
   */
  public void updateOffScreenBuffer(){
    ensureOffScreenBuffer();
    if(!offScreenBuffer.isValid()){
      FevRectangularArea invalidArea = offScreenBuffer.getInvalidArea();
      offScreenBuffer.update();
      FevRectangularArea canvasInvalidArea = getCanvasInvalidArea(invalidArea);
      FevLocalMain.getLocalMain().getFevCanvas().combineInvalidAreaForScreenCopying(canvasInvalidArea);
    }
  }

  public void repaintScreen(){
    FevLocalMain.getLocalMain().getFevCanvas().repaint();
  }

  /**
   * Lowest scale factor zoomOut may reach: the larger of canvas width over office width and canvas
   * height over office height. Example: a 1920 by 1080 canvas over an 8192 square office gives
   * 0.234 and 0.132, so the minimum is 0.234.
   */
  @Override
  protected double getMinimumScaleFactor(){
    double canvasWidth = FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension().getWidth();
    double canvasHeight = FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension().getHeight();
    double minimumWidthScaleFactor = canvasWidth/this.getWidth();
    double minimumHeightScaleFactor = canvasHeight/this.getHeight();
    return Math.max(minimumWidthScaleFactor, minimumHeightScaleFactor);
  }

  //---------------------------------------------------------------------

  private FevGraphicLayout graphicLayout;

  /**
   * Loads the graphic layout from its text file; getGraphicLayout returns null until this has run.
   */
  public void setUpGraphicLayoutFromFile(){
    graphicLayout = FevGraphicLayout.constructGraphicLayoutFromTextFile();
  }

  public FevGraphicLayout getGraphicLayout(){
    return graphicLayout;
  }

  //-------------------- account asset hack begin ----------------

  private HashMap<FevString, FevBlobDB>accountAssetCache =
                      new HashMap<FevString, FevBlobDB>();
  /**
   * accountAssetCache holds fetched blob databases by asset name, and an empty blob database marks
   * an asset for which central returned nothing. accountAssetMetaDatasCache holds the asset list,
   * with null meaning it has not been fetched yet.
   */
  private ArrayList<FevAccountAssetMetaData> accountAssetMetaDatasCache;

  /**
   * Clears the blob cache and the list cache. accountImageAssetCache is left as it is, so images
   * decoded earlier are still returned.
   */
  public void clearAccountAssetCache(){
    accountAssetCache = new HashMap<FevString, FevBlobDB>();
    accountAssetMetaDatasCache = null;
  }

  /**
   * Fetches an account-level asset by name through a short-lived assignment and caches the result.
   * When central returns nothing, an empty blob database is cached and null is returned. Any later
   * lookup of a cached entry that has no blobs also returns null without asking central again.
   */
  public FevBlobDB getAccountAsset(final FevString accountAssetName){
    FevBlobDB blobDB = accountAssetCache.get(accountAssetName);
    if(blobDB == null){
      FevVemp accountAssetVemp = FevVemp.ACCOUNT_ASSET_VEMP;
      FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(
                                                            FevLocalMain.getLocalMain().getDBVersion(),
                                                    accountAssetVemp,
                                                    new FevString("Perform account asset operations"));
      assignment.start();
      FevAccountAssetID accountAssetID =
          FevAccountAssetID.getAccountLevelAccountAssetID(
              FevLocalMain.getLocalMain().getAccountName(),
              accountAssetName);
      FevAccountAssetDataCentralRequest accountAssetDataCentralRequest =
        assignment.handleAccountAssetData(accountAssetID, null, 1);
      assignment.terminate();
      blobDB = accountAssetDataCentralRequest.getRetrievedAssetData();
      if(blobDB == null){
        accountAssetCache.put(accountAssetName, new FevBlobDB());
      }else{
        accountAssetCache.put(accountAssetName, blobDB);
      }

    }else{
      if(blobDB.getNumberBlobs() == 0){
        return null;
      }
    }
    return blobDB;
  }


  /**
   * Registers a task with the account-asset vemp on the office clerk for the duration of the
   * write, which itself runs on a separate micro-managed assignment. The task is removed
   * afterwards.
   */
  public void writeDictionary(final FevFileDictionary fileDictionary){
    FevVemp accountAssetVemp = FevVemp.ACCOUNT_ASSET_VEMP;
    this.getFevClerk().assignTask(accountAssetVemp, new FevString("Gets the dictionaries"), false, 1);
    FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                                                            FevVemp.ACCOUNT_ASSET_VEMP, new FevString("Perform account asset operations"));
    assignment.start();
    assignment.writeDictionary(fileDictionary);
    assignment.terminate();
    getFevClerk().removeAssignment(accountAssetVemp);
  }

  /**
   * Fetched once and then served from the cache until clearAccountAssetCache runs. A filing-vemp
   * task is registered on the clerk while the request runs and removed afterwards.
   */
  public ArrayList<FevAccountAssetMetaData> getAccountAssetMetaDatas(){
    if(accountAssetMetaDatasCache == null){
      FevVemp filingVemp = FevVemp.FILING_VEMP;
      this.getFevClerk().assignTask(filingVemp, new FevString("Gets the list of account assets"), false, 1);
      FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(
                                                            FevLocalMain.getLocalMain().getDBVersion(),
                                                    FevVemp.ACCOUNT_ASSET_VEMP, new FevString("Perform account asset operations"));
      assignment.start();
      FevAccountAssetDataCentralRequest accountAssetDataCentralRequest =
        assignment.handleAccountAssetData(null, null, 2);
      assignment.terminate();
      getFevClerk().removeAssignment(filingVemp);
      accountAssetMetaDatasCache = accountAssetDataCentralRequest.getMetaDataList();
    }
    return accountAssetMetaDatasCache;

  }

  /**
   * Keeps the cached entries whose metadata reports a supported image format. Each call returns a
   * new list.
   */
  public ArrayList<FevAccountAssetMetaData> getAccountAssetMetaDatasOfSupportedImageFormats(){
    ArrayList<FevAccountAssetMetaData> metaDatas = getAccountAssetMetaDatas();
    ArrayList<FevAccountAssetMetaData> imageMetaDatas = new ArrayList<FevAccountAssetMetaData>();
    for(FevAccountAssetMetaData accountAssetMetaData: metaDatas){
      if(accountAssetMetaData.isSupportedImageFormat()){
        imageMetaDatas.add(accountAssetMetaData);
      }
    }
    return imageMetaDatas;
  }

  /**
   * Decoded images by asset name. Only successful decodes are stored, so a failure is retried on
   * the next call.
   */
  private HashMap<FevString, FevImage>accountImageAssetCache =
                      new HashMap<FevString, FevImage>();

  /**
   * Decodes an image asset in steps. The blob comes from getAccountAsset, the original file name
   * in its metadata must end in .png or .jpg, and the first data segment of the blob labelled with
   * the URL-encoded asset name is read with ImageIO. Any missing piece, read error or undecodable
   * data gives null.
   */
  public FevImage getAccountAssetAsImage(final FevString accountAssetName){
    FevImage cachedImage = accountImageAssetCache.get(accountAssetName);
    if(cachedImage == null){
      FevBlobDB blobDB = getAccountAsset(accountAssetName);
      if(blobDB == null){
        return null;
      }
      FevAccountAssetMetaData accountAssetMetaData = FevAccountAssetMetaData.getMetaDataFromAsset(blobDB);
      String fileName = accountAssetMetaData.getOriginalFileName();
      if(!(fileName.endsWith(".png") ||
                 fileName.endsWith(".jpg"))){
        return null;
      }
      FevLabelledBlob labelledBlob = blobDB.getLabelledBlob(accountAssetName.encodeForURL());
      BufferedImage bufferedImage = null;
      if(labelledBlob == null){
        return null;
      }
      InputStream in = new ByteArrayInputStream(labelledBlob.getData().getFirstSegmentData());
      try{
        bufferedImage = ImageIO.read(in);
      }catch(IOException e){
        Log.infoBad("Error reading account asset %s. %s", accountAssetName, e);
        return null;
      }
      // ImageIO.read returns null when no installed reader recognizes the bytes.
      if(bufferedImage == null){
        return null;
      }
      cachedImage = new FevImage(bufferedImage);
      accountImageAssetCache.put(accountAssetName, cachedImage);
    }
    return cachedImage;
  }

  //-------------------- account asset hack end ----------------

  public boolean isDropAllowed(){
    // The office itself never accepts a drop; getDropeeCandidate offers only folders lying on it.
    return false;
  }



  /**
   * Only widget panels can be dropped into folders. The dropping panel's rectangle is mapped into
   * canvas space and probed one pixel outside the middle of each side, in the order left, right,
   * top, bottom, and the first open folder found wins. Example: a rectangle from (100, 100) to
   * (300, 200) probes (99, 150), (301, 150), (200, 99) and (200, 201).
   */
  @Override
  public FevClerkedPanel getDropeeCandidate(final FevClerkedPanel droppingPanel){
    FevRectangle droppingRectangle ;
    if(!(droppingPanel instanceof FevWidgetPanel)){
      return null;
    }
    droppingRectangle = droppingPanel.getScaledPanelRectangle();
    droppingRectangle = droppingRectangle.transform(getFevOfficeTransform());
    FevPoint leftMiddle = droppingRectangle.getMiddleOfLeftSide().translate(-1, 0);
    FevPoint rightMiddle = droppingRectangle.getMiddleOfRightSide().translate(1, 0);
    FevPoint topMiddle = droppingRectangle.getMiddleOfTopEdge().translate(0,-1);
    FevPoint bottomMiddle = droppingRectangle.getMiddleOfBottomEdge().translate(0, 1);
    FevClerkedPanel dropeeCandidate;
    dropeeCandidate = getNonIconifiedFolderUnderPoint(leftMiddle);
    if(dropeeCandidate != null){
      return dropeeCandidate;
    }
    dropeeCandidate = getNonIconifiedFolderUnderPoint(rightMiddle);
    if(dropeeCandidate != null){
      return dropeeCandidate;
    }
    dropeeCandidate = getNonIconifiedFolderUnderPoint(topMiddle);
    if(dropeeCandidate != null){
      return dropeeCandidate;
    }
    dropeeCandidate = getNonIconifiedFolderUnderPoint(bottomMiddle);
    if(dropeeCandidate != null){
      return dropeeCandidate;
    }
    return null;
  }

  /**
   * The probe point is in canvas space, so getSourceInfo maps it back to office space before the
   * topmost clerked panel is read. Only folders that are not iconified qualify.
   */
  private FevClerkedPanel getNonIconifiedFolderUnderPoint(final FevPoint point){
      FevSourceInfo sourceInfo = getSourceInfo(point);
      FevClerkedPanel droppeeCandidate = sourceInfo.getTopClerkedPanelOnFevOffice();
      if(droppeeCandidate == null){
        return null;
      }
      if(droppeeCandidate instanceof FevFolder && !droppeeCandidate.isIconified()){
        return droppeeCandidate;
      }else{
        return null;
      }
  }

  /**
   * Each zoom step lowers the scale factor by 0.1, never below getMinimumScaleFactor, and the
   * office is redrawn only if the factor actually fell. The wait cursor is restored in finally.
   */
  @Override
  public void zoomOut(final int numberZooms){
    try{
      FevLocalFrame.setWaitCursor();
      double newScaleFactor = this.affineTransform.getScaleFactor() - numberZooms*0.1;
      boolean decreased = decreaseScaleFactor(newScaleFactor, getMinimumScaleFactor());
      if(decreased){
        totallyRedraw();
        Log.logRepaint("ZOOM OUT: %s Rectangle: %s New Scale: %s",
                                  getIDString(), getPanelToBufferMappingRectangle(),
                                  getScaleFactor());
      }
    }finally{
      FevLocalFrame.setNormalCursor();
    }
  }

  /**
   * Each zoom step raises the scale factor by 0.1. The factor is capped at office size over canvas
   * size once the office width or height divided by it would fall below the canvas size. It is
   * applied only if it exceeds the current factor by more than 0.00001. Example: from 1.0, two
   * steps give 1.2, and 8192 / 1.2 is about 6827, above a 1920 canvas, so no cap applies.
   */
  @Override
  public void zoomIn(final int numberZooms){
    try{
      FevLocalFrame.setWaitCursor();
      double newScaleFactor = this.affineTransform.getScaleFactor() + numberZooms*0.1;
      double maximumWidthScale = newScaleFactor;
      if(this.getWidth()/newScaleFactor < getFevCanvasWidth()){
        maximumWidthScale = this.getWidth()/FevOffice.this.getFevCanvasWidth();
      }
      double maximumHeightScale = newScaleFactor;
      if(this.getHeight()/newScaleFactor < getFevCanvasHeight()){
        maximumHeightScale = this.getHeight()/FevOffice.this.getFevCanvasHeight();
      }
      double maximumScale = Math.min(maximumHeightScale, maximumWidthScale);
      if(newScaleFactor > maximumScale){
        newScaleFactor = maximumScale;
      }
      boolean increased = (this.affineTransform.getScaleFactor() + .00001) < newScaleFactor;
      if(increased){
        this.affineTransform = this.affineTransform.
                getCopyWithChangedScaleFactor(newScaleFactor);
        Log.logRepaint("****************************************************");
        Log.logRepaint("ZOOM IN: %s Rectangle: %s New ScaleFactor: %s",
                                  getIDString(), getPanelToBufferMappingRectangle(),
                                  getScaleFactor());
        totallyRedraw();
      }
    }finally{
      FevLocalFrame.setNormalCursor();
    }
  }

  /**
   * Restores the position and size, then replaces the transform with a fresh one filled from the
   * stored property, so no zoom from before the restore remains.
   */
  @Override
  public void restorePanelParameters(final FevComplexProperty thisProperty){
    restorePosition(thisProperty);
    restoreSize(thisProperty);
    this.affineTransform = new FevAffineTransform();
    affineTransform.restoreTransform(thisProperty);
  }


  /**
   * Before position and size exist, or while the office or frame is hidden, the point is stored
   * with no buffer work. Otherwise buffers are invalidated only when the position actually
   * changes.
   */
  @Override
  public void setPosition(final FevPoint newPosition){
    if(this.position == null || this.getSize() == null || !isVisible()){
      this.position = newPosition;
      return;
    }
    if(!newPosition.equals(this.position)){
      this.position = newPosition;
      invalidateAllOffScreenBuffers();
    }
  }

  /**
   * Each dimension is raised to at least 5 pixels, so setSize(0, 300) becomes 5 by 300. Buffers
   * are invalidated only when the office is visible.
   */
  @Override
  public void setSize(int width, int height){
    if(width < 5){
      width = 5;
    }
    if(height < 5){
      height = 5;
    }
    FevDimension newSize = new FevDimension(width, height);
    if(!isVisible()){
      this.size = newSize;
      return;
    }
    this.size = newSize;
    invalidateAllOffScreenBuffers();
  }

  /**
   * The office supports only scaling and translation. Rotation and shear requests trigger a fatal
   * log instead of changing the transform.
   */
  @Override
  public void setRotation(final double rotation){
    Log.fatal("Cannot set a rotation transform on FevOffice");
  }

  @Override
  public void setShear(final double shearX, final double shearY){
    Log.fatal("Cannot set a shear transform on FevOffice");
  }

  /**
   * Returns to the identity transform at the origin and stores that as the current period's layout
   * before invalidating all buffers.
   */
  public void resetOfficeGraphics(){
    affineTransform = new FevAffineTransform();
    setPosition(0, 0);
    storeDirectorState();
    invalidateAllOffScreenBuffers();
  }

  public FevSplash getSplash(){
    return FevLocalMain.getLocalMain().getFevLocalFrame().getSplash();
  }

  /**
   * The office counts as visible only when its own flag is set and the main frame is showing, so
   * setPosition and setSize skip buffer work while the frame is hidden.
   */
  @Override
  public boolean isVisible(){
    return visible &&  FevLocalMain.getLocalMain().getFevLocalFrame().isVisible();
  }

  /**
   * Background type 0, white, tile option 1: the default is a plain white background with the
   * period name tiled over it.
   */
  private void setDefaultBackgroundInfo(){
    this.setBackgroundColor(FevColor.Color_Fev_White);
    setBackgroundInfo(0, FevColor.Color_Fev_White,
          null, 1, null);
  }


  /**
   * -1 means no background info has been set, and resetBackgroundInfo does nothing in that case.
   * Otherwise the value is 0 for a plain color or 1 for an account asset image.
   */
  private int backgroundType = -1;

  private FevColor officeBackgroundColor;
  private FevString backgroundImageAssetName;
  private int backgroundTileOption;
  private FevTextBlockExpression backgroundTileTextBlockExpression;

  /**
   * Message layout read through getMessageText with getMessageLayoutID. Each message entry
   * supplies a key and a default text, such as the folder titles used above and the shutdown
   * reason texts that the office closing memo looks up.
   */
  private static final String MESSAGE_SCRIPT = "^layout:OfficeMessages^" +
                       "^view:messages^" +
                       "^message:AdminFilingCabinetDirectorFolderLabel:Directors^" +
                       "^message:AdminFilingCabinetDirectorFolderTitle:Directors^" +
                       "^message:DirectorFolderTitle:DIRECTOR INFO^" +
                       "^message:AdminFilingCabinetDirectorGroupFolderLabel:Director Groups^" +
                       "^message:AdminFilingCabinetDirectorGroupFolderTitle:Director Groups^" +
                       "^message:AdminFilingCabinetDirectorAccessFolderLabel:Director Access^" +
                       "^message:AdminFilingCabinetDirectorAccessFolderTitle:Director\nAccess^" +
                       "^message:ShutdownReasonCodeUpdate:Your Formever Central is shutting down" +
                                                        " for office improvements.^" +
                       "^message:ShutdownReasonAdminRequest:Your Local Office is being shut down at" +
                                                            " the request of Formever Admin.^" +
                       "^message:ShutdownReasonSuspension:Your account is being suspended by Formever" +
                                                            " Admin.^" +
                       "^message:ShutdownReasonDirectorRequest:Your Local Office is being shut down at" +
                                                            " your request.^" +
                       "^message:Bad Email Error Message:We are sorry, but that doesn't seem to be" +
                                                            "\na valid email address.^" +
                       "^/view^" +
                       "^/layout^";

  /**
   * Replays the last stored background settings. The open methods call it after building widgets,
   * and setInitialized calls it once the office is initialized.
   */
  public void resetBackgroundInfo(){
    if(this.backgroundType == -1){
      return;
    }
    this.setBackgroundInfo(backgroundType, officeBackgroundColor,
            backgroundImageAssetName, backgroundTileOption, backgroundTileTextBlockExpression);
  }

  /**
   * The settings are always recorded, but drawing is skipped until a canvas exists and the office
   * is initialized; setInitialized and resetBackgroundInfo replay them later. The background is
   * drawn into a canvas-sized image: first the fill color, then an optional account asset image,
   * then optional tiling. The result becomes the office's background image.
   */
  public void setBackgroundInfo(final int backgroundType, final FevColor officeBackgroundColor,
          final FevString backgroundImageAssetName, final int backgroundTileOption,
          final FevTextBlockExpression backgroundTileTextBlockExpression){
    this.backgroundType = backgroundType;
    this.officeBackgroundColor = officeBackgroundColor;
    this.backgroundImageAssetName = backgroundImageAssetName;
    this.backgroundTileOption = backgroundTileOption;
    this.backgroundTileTextBlockExpression = backgroundTileTextBlockExpression;
    if(FevLocalMain.getLocalMain().getFevCanvas() == null || !isInitialized()){
      return;
    }
    FevImage primaryBackgroundImage = null;
    int width = getFevCanvasWidth();
    int height = getFevCanvasHeight();
    BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);


    FevG2D g2D = new FevG2D(bufferedImage.getGraphics());
    FevDimension bufferedImageSize = new FevDimension(bufferedImage.getWidth(), bufferedImage.getHeight());
    g2D.setClip(new FevRectangle(new FevPoint(0,0), bufferedImageSize));
    
    g2D.fill(officeBackgroundColor);
    switch(backgroundType){
      case 0:{ //plain color only
        break;
      }
      case 1:{ //account asset image
        primaryBackgroundImage = this.getAccountAssetAsImage(backgroundImageAssetName);
        if(primaryBackgroundImage == null){ //i.e. no image found
          break;
        }
        // Scales the image to cover the canvas in both directions by taking the larger factor.
        // Example: a 960 by 960 image on a 1920 by 1080 canvas gives factors 2.0 and 1.125, so it
        // is scaled by 2.0 and the part beyond the image bounds is cut off.
        float horizontalScaleFactor =  (float)bufferedImageSize.getWidth()/
                                       primaryBackgroundImage.getImageWidth();
        float verticalScaleFactor = (float)bufferedImageSize.getHeight()/
                                      primaryBackgroundImage.getImageHeight();
        float scaleFactor = Math.max(horizontalScaleFactor, verticalScaleFactor);
        primaryBackgroundImage = primaryBackgroundImage.getScaledImage(scaleFactor);
        g2D.copyImageArea(primaryBackgroundImage.getBufferedImage());
        break;
      }
      default:{
        Log.fatal("Unknown background type: %d", backgroundType);
      }
    }
    FevTextBlock textBlock = null;
    // Tile option 0 adds nothing. Option 1 tiles the period name. Option 2 evaluates the stored
    // text block expression in the active locale and tiles the result across the image.
    switch(backgroundTileOption){
      case 0:{ //no tiling
        break;
      }
      case 1:{ //period name tiling
        drawPeriodTiling(g2D);
        break;
      }
      case 2:{ //text block tiling
        FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
        FevExecutionContext executionContext = new FevExecutionContext();
        executionContext.setCurrentLocale(getCurrentlyActiveLocale());
        textBlock = backgroundTileTextBlockExpression.
                    evaluateToTextBlock(executionContext, null);
        drawTiledTextBlocks(bufferedImageSize, g2D, textBlock);
        break;
      }
      default:{
        Log.fatal("Unknown background tile option: %d", backgroundTileOption);
      }
    }
    // The graphics context is disposed before the image is installed, and invalidate then marks
    // the office for redrawing.
    FevImage backgroundImage = new FevImage(bufferedImage);
    g2D.dispose();
    this.setBackgroundImage(backgroundImage);
    invalidate();
  }

  /**
   * Tiles the block across the whole image, rounding the tile counts up. Example: a 1000 wide
   * image and a 300 wide tile give 3 with remainder 100, so there are 4 columns and the last is
   * cut off at the edge. A null block draws nothing.
   */
  private void drawTiledTextBlocks(final FevDimension imageSize, final FevG2D g2D, FevTextBlock textBlock){
    if(textBlock != null){
      int tileWidth = textBlock.getSizeInPixels().getWidth();
      int tileHeight = textBlock.getSizeInPixels().getHeight();

      int numberColumns = imageSize.getWidth()/tileWidth; //int division
      if((imageSize.getWidth()%tileWidth) >0){
        numberColumns++;
      }
      int numberRows = imageSize.getHeight()/tileHeight; //int division
      if((imageSize.getHeight()%tileHeight) >0){
        numberRows++;
      }
      float x = 0, y = 0;
      for(int column = 0; column < numberColumns; column++){
        x = column*tileWidth;
        for(int row = 0; row < numberRows; row++){
          y = row*tileHeight;
          textBlock.draw(g2D, x, y);
        }
      }
    }
  }

  /**
   * Draws the period name in faint translucent black at twice the base font scale. LOCKED is
   * appended for a locked normal period, and in cloud form design mode a design-mode suffix is
   * added and drawn in its own indicator color.
   */
  private void drawPeriodTiling(final FevG2D g2D){
      FevLocalMain localMain = FevLocalMain.getLocalMain();
      FevString periodName = null;
      FevFont periodFont = null;
      FevImage tileImage = null;
      periodName = localMain.getCurrentPeriodRef().getPeriodName();
      if(!localMain.isLocalCurrentlyInFiscalCalendarPeriod() &&
              localMain.isCurrentPeriodLocked()){
        periodName = periodName.concat(" LOCKED");
      }
      periodFont = FevFont.getFormeverFont();
      periodFont = periodFont.getCopyWithChangedColor(new FevColor(0,0,0,50));
      periodFont = periodFont.getCopyWithChangedScaleFactor((float)2.0);
      if(FevLocalMain.getLocalMain().isFormDesignMode() &&
                            FevLocalMain.getLocalMain().isCloudMode()){
        periodName = periodName.concat("-FORM DESIGN MODE");
        periodFont = periodFont.getCopyWithChangedColor(FevColor.getFormDesignIndicatorColor());
      }

      boolean xFinished = false;
      float xpos;
      float ypos;
      float xposDelta;
      // The horizontal step is 20 pixels per character with a minimum of 400, and the vertical
      // step is 200. Example: a 9 character name gives 180, which is raised to 400.
      float xincrement = periodName.length()*10*2;
      xincrement = Math.max(xincrement, 400);
      float yincrement = 200;
      xpos = 10;
      while(!xFinished){
        if(xpos > this.getWidth() ){
          xFinished = true;
        }else{
          ypos = 0;
          // xposDelta switches between half the step and zero on each row, which staggers the
          // rows. With a 400 step, the first column draws at x 210, 10, 210 as y goes 200, 400,
          // 600. The loops stop once x passes the office width or y passes the office height.
          xposDelta = xincrement/2;
          boolean yFinished = false;
          while(!yFinished){
            ypos += yincrement;
            float xposActual = xpos + xposDelta;
              if(ypos > this.getHeight() ){
                yFinished = true;
              }else{
                  g2D.drawString(periodName, periodFont, xposActual, ypos);
              }
              xposDelta = (xincrement/2) - xposDelta;
            }
        }
        xpos += xincrement;
      }

  }

  /**
   * Draws nothing itself. Both checks only return early, the second for start-up states in which
   * no fiscal calendar or current period exists yet.
   */
  @Override
  public void paintFevPanel(final FevG2D g2){
    FevLocalMain localMain = FevLocalMain.getLocalMain();

    if(!isInitialized()){
      return;
    }
    if(FevCommonMain.returnFevFiscalCalendar() == null ||
             localMain.getCurrentPeriodRef() == null){ //for startup of played back tests
      return;
    }
  }

  /**
   * Resolves memo placeholders. ~centralMessageText~ removes the admin-message notification from
   * storage as it reads it, so the text is served once. ~number minutes~ and ~office close reason~
   * read the shutdown notification; the reason is a message ID looked up in this class's message
   * layout. The currency counts come from the exchange database, and other names go to the parent
   * class.
   */
  @Override
  public FevString getProxyFromLayoutableObject(final FevParseContext parseContext, final String proxyName){
    if(proxyName.equalsIgnoreCase("~centralMessageText~")){
      String memoID = parseContext.getMemoID();
      FevAssignmentNotificationAdminMessage notification =
              (FevAssignmentNotificationAdminMessage)getAssignmentNotification(memoID);
      removeAssignmentNotification(notification);
      return notification.getAdminMessageText();
    }
    if(proxyName.equalsIgnoreCase("~number minutes~")){
      String memoID = parseContext.getMemoID();
      FevAssignmentNotificationShutDownByCentral notificationByCentral =
              (FevAssignmentNotificationShutDownByCentral)getAssignmentNotification(memoID);
      int numberMinutes = notificationByCentral.getNumberMinutesBeforeShutdown();
      return new FevString(numberMinutes);
    }
    if(proxyName.equalsIgnoreCase("~office close reason~")){
      String memoID = parseContext.getMemoID();
      FevAssignmentNotificationShutDownByCentral notificationByCentral =
              (FevAssignmentNotificationShutDownByCentral)getAssignmentNotification(memoID);
      String shutDownReasonMessageID = notificationByCentral.getShutdownReasonMessageID();
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), shutDownReasonMessageID);
    }
    if(proxyName.equalsIgnoreCase("~numberFormKitTradingCurrencies~")){
      return new FevString(FevLocalMain.getLocalMain().getCurrencyExchangeDB().getNumberFormKitTradingCurrencies());
    }
    if(proxyName.equalsIgnoreCase("~numberTradingCurrencies~")){
      return new FevString(FevLocalMain.getLocalMain().getCurrencyExchangeDB().getNumberTradingCurrencies());
    }

    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  /**
   * All four notification accessors take the same lock and release it in finally.
   */
  private FevAssignmentNotification getAssignmentNotification(final String memoID){
    notificationStorageLock.lock();
    try{
      return notificationStorage.get(memoID);
    }finally{
      notificationStorageLock.unlock();
    }
  }

  public void setAssignmentNotification(final FevAssignmentNotification notification){
    notificationStorageLock.lock();
    try{
      notificationStorage.put(notification.getMemoID(), notification);
    }finally{
      notificationStorageLock.unlock();
    }
  }

  public void removeAssignmentNotification(final FevAssignmentNotification notification){
    notificationStorageLock.lock();
    try{
      notificationStorage.remove(notification.getMemoID());
    }finally{
      notificationStorageLock.unlock();
    }
  }

  /**
   * The remove and the put happen while the lock is held once, so no reader sees the memo ID
   * missing between them.
   */
  public void replaceAssignmentNotification(final FevAssignmentNotification notification){
    notificationStorageLock.lock();
    try{
      notificationStorage.remove(notification.getMemoID());
      notificationStorage.put(notification.getMemoID(), notification);
    }finally{
      notificationStorageLock.unlock();
    }
  }


  /**
   * The cloud group, used by the fatal error memo, is shown only while the program is logged into
   * the cloud.
   */
  @Override
  public boolean getGroupVisibilityFromLayoutableObject(final FevParseContext parseContext,
                                                        final String groupID){
    if(groupID.equals("cloud")){
      return FevLocalMain.getLocalMain().isLoggedIntoCloud();
    }
    return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  /**
   * Only optInAccept is known; it gives 1 when opted in and 0 otherwise. Any other ID triggers a
   * fatal log and returns -1.
   */
  @Override
  public int getChoiceValueFromLayoutableObject(final FevParseContext parseContext, final String stateID){
    if(stateID.equalsIgnoreCase("optInAccept")){
      return FevLocalMain.getLocalMain().isOptIn()? 1:0;
    }
    Log.fatal("Unknown choice state id: %s", stateID);
    return -1;
  }

  public static FevString getStaticMessageScript(){
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Must match the layout name at the start of MESSAGE_SCRIPT for message lookups to find its
   * entries.
   */
  public static String getMessageLayoutID(){
    return "OfficeMessages";
  }
  
  /**
   * Memo layouts: each script names its layout first, and any word between tildes is a placeholder
   * resolved through getProxyFromLayoutableObject when the memo is shown.
   */
  public static String MEMO_SCRIPT_PRINTER_ERROR =
            "^layout:NoPrinterMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\nThere does not seem to be a printer on your system." +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";

    public static FevString getStaticMemoScriptNoPrinter(){
      return new FevString(MEMO_SCRIPT_PRINTER_ERROR);
    }
    
    /**
     * The ~centralMessageText~ placeholder is filled by consuming the stored admin-message
     * notification for this memo's ID.
     */
    public static String MEMO_SCRIPT_FORMEVER_ADMINL_MESSAGE =
            "^layout:FormeverAdminMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\n\n\n~centralMessageText~\n\n" +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    
    public static FevString getStaticMemoScriptFormeverAdminMessage(){
      return new FevString(MEMO_SCRIPT_FORMEVER_ADMINL_MESSAGE);
    }
    
    public static String MEMO_SCRIPT_COMMUNICATIONS_PROBLEM =
            "^layout:CommunicationsFailureMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\nThere seems to be a problem\n" +
                  "with the communications to your server.\n" +
                  "\nThere may be a problem with the server\n" +
                  "in which case communications should be restored soon.\n" +
                  "\nIt could be a network problem at your location. \n" +
                  "\nIf communication is not restored shortly please contact\n" + 
                  "your local network administration for assistance.\n" +
                  "\nPlease press the SPACE BAR or any other key to finish closing\n"+
                  "your local office" +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptCommunicationsProblem(){
      return new FevString(MEMO_SCRIPT_COMMUNICATIONS_PROBLEM);
    }

    /**
     * The sentence inside the cloud group appears only when getGroupVisibilityFromLayoutableObject
     * reports a cloud login.
     */
    public static String MEMO_SCRIPT_FATAL_ERROR =
            "^layout:FatalErrorMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\nFormever has encountered an internal error.\n" +
                  "^group:cloud^A report has been sent to the server for analysis.\n^/group^" +
                  "\nPlease press the SPACE BAR or any other key to finish closing\n"+
                  "the program. You can then restart Formever."+
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptFatalError(){
      return new FevString(MEMO_SCRIPT_FATAL_ERROR);
    }
    
    /**
     * Both placeholders are filled from the shutdown notification stored under this memo's ID.
     */
    public static String MEMO_SCRIPT_OFFICE_CLOSING =
            "^layout:OfficeClosingMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\n\nYour Formever system has to close in ~number minutes~ minute(s).\n" + 
                   "~office close reason~\n" + 
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptOfficeClosing(){
      return new FevString(MEMO_SCRIPT_OFFICE_CLOSING);
    }

    public static String MEMO_SCRIPT_ERROR_INSTALLING_RESTORE_POINT =
            "^layout:ErrorInstallingRestorePointMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\n\nThere was an error switching to the restore point. Please\n" +
                  "make sure your database is correct. If you cannot restart \n" +
                  "you may have to copy in one of your restore points manually.\n" +
                  "If that is the case, please consult the forum on the\n" +
                  "website(www.vendor.example) for instructions." +
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptErrorInstallingRestorePoint(){
      return new FevString(MEMO_SCRIPT_ERROR_INSTALLING_RESTORE_POINT);
    }
    
    public static String MEMO_SCRIPT_DEFAULT_HELP =
            "^layout:DefaultHelpMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\n\nTHIS IS THE DEFAULT HELP MEMO\n" +
                  "  " +     
                  
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptDefaultHelp(){
      return new FevString(MEMO_SCRIPT_DEFAULT_HELP);
    }

    /**
     * Matches the layout name of MEMO_SCRIPT_OFFICE_BACKGROUND_HELP, which is defined below.
     */
    @Override
    public String getHelpMemoID(){
      return "OfficeBackgroundHelpMemo";
    }
    
    /**
     * ~ALT_KEY~ is not one of the names this class's proxy override handles, so it is passed to
     * the parent class.
     */
    public static String MEMO_SCRIPT_OFFICE_BACKGROUND_HELP =
            "^layout:OfficeBackgroundHelpMemo^" +
                  "^view:memo^" +
                  "^group:body:indent;3:backgroundColor;transparent^" +
                  "\n\nThis is the 'Office' background of Formever.\n" +
                  "\nIt is part of a large background that you can zoom out by scrolling" +
                  "\nin and out with the ~ALT_KEY~ key held down." +
                  "\nRestore to the normal setting by using the key" +
                  "\ncombination ctrl-0 (hold the ctrl and press zero)" +  
                  "\n\nYou can create folders by doing a ctrl-shift-click on this background." +
                  "\nOnce the folder is created you can set the various options such as color" +
                  "\nand title. You can drag Data Entry Form selection lists (blue icons" +
                  "\nwith a symbol of a white form being pulled up from other forms)" +
                  "\nto this folder. To drop the Data Entry Form selection lists into a folder" +
                  "\nthey have to be iconified." +                  
                  "\n" +     
                  
                  "^/group^" +
                  "^/view^" +
                  "^/layout^";
    public static FevString getStaticMemoScriptOfficeBackgroundHelp(){
      return new FevString(MEMO_SCRIPT_OFFICE_BACKGROUND_HELP);
    }
 }
