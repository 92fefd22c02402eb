/*
 * Groups several versions of one master form type into a single widget on the master form
 * selection page, and shows one version at a time. The panels are kept sorted in mainFormPanels.
 * topIndex picks the displayed member, while getTopMember returns the last element of the sorted
 * list. addMasterFormPanel must be followed by displayTopForm before the close and edit buttons
 * exist, and setSizeToTop and enterEditState depend on those buttons. Editing is guarded by a
 * central form-code lock obtained through a short-lived assignment and released on disposal when
 * this director owns it. Issue counts and dependency lists across other edited form sets feed the
 * proxy values and group visibility of the static memo scripts below.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formset.FevMasterFormSetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A collection of MasterFormMainFormPanels that serves as
 * one item on the MasterFormsSelectionPage.
 */
public class FevMasterFormSet extends FevWidgetPanel {
   /**
    * Caps how many issue lines each form contributes to the issues memo, and is the threshold for
    * the "tooMany" group and the value of the ~maxIssuesDisplayed~ proxy.
    */
   public static final int MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED = 10;
   /**
    * Minimum pixel width of the set; setSizeToTop uses max(100, member width + 2 * BUTTON_GAP), so
    * a member 60 wide still gives 100, while one 200 wide gives 220.
    */
   public static final int TOP_PANEL_WIDTH = 100;
   /**
    * Left inset of each member panel and of the edit button, and the margin added below the member
    * when sizing the set.
    */
   public static final int BUTTON_GAP = 10;

   /**
    * Width of the border stroke, whose colour comes from getThemeColor in both the constructor and
    * graphics-editing setup.
    */
   public static final int BORDER_STROKE_WIDTH = 10;
   /**
    * Pixel gap between the close button and the right edge; it also sets the wire width of
    * PAPER_CLIP_WIRE.
    */
   private static final int CLOSE_BUTTON_PADDING = 3;

   /**
    * Guards setUpButtons so the buttons are built once; until displayTopForm runs, closeButton and
    * editButton are null and the methods that use them will fail.
    */
   private boolean  buttonsInitialized = false;
   private FevVectorIconButton closeButton;
   private FevTextButton editButton;

   /**
    * All paperclip geometry derives from SIDE = 50: RADIUS is 20, RECT_X is 5, RECT_Y is 30, and
    * RECT_WIDTH and RECT_HEIGHT are both 40.
    */
   public static           final float SIDE    = 50;  // Length of sides of the paperclip
   public static           final float RADIUS  = SIDE / 2.5f;
   public static           final float RECT_X  = SIDE / 10;
   public static           final float RECT_Y  = SIDE * 3 / 5;
   public static           final float RECT_WIDTH  = SIDE * 4 / 5;
   public static           final float RECT_HEIGHT = SIDE * 4 / 5;

   /**
    * A 3-pixel stroke, taken from CLOSE_BUTTON_PADDING, with butt caps and round joins.
    */
   public static final BasicStroke PAPER_CLIP_WIRE
   = new BasicStroke(CLOSE_BUTTON_PADDING, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

   /**
    * Bounding box (5, 30, 40, 40) is square, so this ellipse is a circle of diameter 40.
    */
   public static final Ellipse2D.Float CIRCLE = new Ellipse2D.Float(RECT_X,RECT_Y,RECT_WIDTH, RECT_HEIGHT);

   /**
    * Horizontal spacing between the selection page and a set placed automatically by the
    * constructor.
    */
   private static final int GAP = 10;

   /**
    * Re-sorted with the member comparator on every add, so the last element, which getTopMember
    * returns, depends on that ordering rather than on insertion order.
    */
   private ArrayList<FevMasterMainFormPanel> mainFormPanels; //a collection of slightly different versions of the same form
   /**
    * Also serves as this panel's ID string, as the key for loading change history, and as the form
    * code for locking.
    */
   private FevString formType;

   /**
    * Stored even when the reservation returned another director's lock, so ~reserver~ can name the
    * holder; beingDisposed releases it only when this director owns it.
    */
   private FevLock                lock; // The lock required to finish editing the master form
   /**
    * Index of the displayed member; next, previous and their wrapping variants move it, so it can
    * differ from the last-element member that getTopMember returns.
    */
   private int                    topIndex;
   /**
    * Loaded lazily and cached by getChangeHistoryList; later history changes are not reread.
    */
   private ArrayList<FevDBState>  changeHistoryList;
   /**
    * When set, the theme colour, header title, subtitle and paint path switch to page graphics
    * editing.
    */
   private boolean                editingBlockGraphics = false;

   /**
    * Defines the "MasterFormSetMessages" layout whose messages getMessageText reads, for example
    * EditButtonLabel in setUpButtons and the header titles in drawHeader; the layout name must
    * match getMessageLayoutID.
    */
   private static final String      MESSAGE_SCRIPT   =
            "^layout:MasterFormSetMessages^"
 + "^view:messages^"
 + "^message:CloseButtonLabel:CLOSE^"
 + "^message:EditButtonLabel:EDIT^"
 + "^message:PostButtonLabel:SAVE^"
 + "^message:ChangeFormNameButtonLabel:CHANGE FORM NAME^"
 + "^message:NewFormNameTitle:NEW FORM^"
 + "^message:MasterFormDesignerTitle:FORM DESIGNER^"
 + "^message:ReportGraphicsEditingTitle:EDITING REPORT GRAPHICS^"
 + "^message:FormDesignerGraphicsEditingTitle:EDITING FORM GRAPHICS^"
 + "^/view^^/layout^";


   /**
    * Builds an empty set: a bold header font at double scale over two header lines, and a 100 x
    * 150 pixel size converted to nominal characters. With no position, the set is offset from the
    * selection page by (page width + GAP, -50); for a page 400 wide, that is 410 across and 50 up.
    */
   public FevMasterFormSet(FevMasterFormSetSelectionPage masterFormSelectionPage,FevPoint position) {
      super(masterFormSelectionPage);

      FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());
      headerFont = headerFont.getCopyWithChangedScaleFactor(2.0f);
      setHeaderFont(headerFont);
      setNumberHeaderLines(2);

      mainFormPanels = new ArrayList<FevMasterMainFormPanel>();
      FevDimension size = new FevDimension(TOP_PANEL_WIDTH,150);
      setSizeInNominalCharacters(FevFont.convertPixelDimensionToNominalCharacterDimension(size));

      if (position == null) {
         FevPoint p = masterFormSelectionPage.getPosition();
         p = p.translate(masterFormSelectionPage.getSize().getWidth() + GAP, -50);
         setPosition(p);
      } else {
         setPosition(position);
      }

      // The clerk is installed before the border, and the panel list is created at the top so
      // getThemeColor can read its size without failing.
      setFevClerk(new FevMasterFormSetClerk(this));

      // mainFormPanels is still empty and editingBlockGraphics is false here, so getThemeColor
      // yields the master form header colour.
      setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getThemeColor()));

      // Limits zooming to 1.5 and sets the scale below which the panel is iconified.
      setMaximumScaleFactor(1.5);
      setIconificationScaleBoundary(0.01);
   }

   /**
    * Sets the flag first so getThemeColor, drawHeader and paintFevPanel switch to the graphics
    * path. getThemeColor then reads getTopMember's page graphics, so the set must already hold a
    * member. The border is set once before and once after the member receives the report page
    * graphics, so the final colour reflects the graphics just passed in.
    */
   public void setUpForReportPageGraphicsEditing(FevPageGraphics reportPageGraphics,
                                                 FevAssignmentFinishedEvent       assignmentFinishedEvent) {
      editingBlockGraphics = true;
      FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getReportPageHeaderFontColor());
      headerFont = headerFont.getCopyWithChangedScaleFactor(2.0f);
      setHeaderFont(headerFont);
      setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getThemeColor()));
      setNumberHeaderLines(2);
      FevMasterMainFormPanel masterFormPanel = getTopMember();
      masterFormPanel.setUpForReportPageGraphicsEditing(reportPageGraphics, assignmentFinishedEvent);
      setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getThemeColor()));
      // Forces the member's clerk straight into the graphic setup state instead of reaching it
      // through events.
      masterFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_GRAPHIC_SETUP);
   }

   public boolean isEditingBlockGraphics() {
      return editingBlockGraphics;
   }

   /**
    * Uses the subordinate parent rather than the GDI parent, reports a null or wrongly typed
    * parent through Log.fatal, and then casts.
    */
   public FevMasterFormSetSelectionPage getParentMasterFormSetSelectionPage() {
      FevClerkedPanel clerkedPanel = getSubordinateParent();
      if (clerkedPanel == null) {
         Log.fatal("Expecting FevMasterFormSetSelectionPage. Found: null");
      }
      if (!(clerkedPanel instanceof FevMasterFormSetSelectionPage)) {
         Log.fatal("Expecting FevMasterFormSetSelectionPage. Found: %s", clerkedPanel.getClassName());
      }
      return (FevMasterFormSetSelectionPage)clerkedPanel;
   }

   /**
    * Recomputed from the current pixel size on each call, so it follows any later setSize from
    * setSizeToTop.
    */
   public FevDimension getSizeInNominalCharacters() {
      return FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());
   }

   /**
    * Redirects close commands from the clerk chosen at button creation to the current top member's
    * clerk, and hides edit while editing; setUpButtons must already have run.
    */
   public void enterEditState() {
      closeButton.setReceivingClerk(getTopMember().getFevClerk());
      editButton.setVisible(false);
   }

   public void enterNewState() {
      editButton.setVisible(false);
   }

   public void enterDisplayState() {
      editButton.setVisible(true);
   }

   public void hideCloseButton() {
      closeButton.setVisible(false);
   }

   public void revealCloseButton() {
      closeButton.setVisible(true);
   }

   /**
    * A new master form gets an empty list without querying; otherwise history is fetched for
    * formType. The result is cached, so whichever branch runs first decides the list for this
    * object's lifetime.
    */
   private ArrayList<FevDBState> getChangeHistoryList() {
      if (changeHistoryList == null) {
         if (getTopMember().getMasterForm().isNewMasterForm()) {
            changeHistoryList = new ArrayList<FevDBState>();
         } else {
            changeHistoryList = FevLocalMain.getLocalMain()
                                         .getMasterFormChangeHistory(formType);
         }
      }
      return changeHistoryList;
   }

   /**
    * Collects period names for history entries whose period index is past the top member's. Names
    * are deduplicated, and each new name is inserted at the front, reversing first-seen order.
    * With current period 5 and history indices 6, 8, 6, 3, the result is [name(8), name(6)].
    */
   public ArrayList<FevString>  getMasterFormFutureChangeList() {
      // Look back in the change history for master forms whose period index is ahead of the current one.
      // Remove duplicates.

      FevMasterMainFormPanel masterMainFormPanel = getTopMember();
      int periodIndex = masterMainFormPanel.getDBState().getPeriodIndex();
      ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();
      ArrayList<FevString> futureChangePeriods = new ArrayList<FevString>();
      Iterator<FevDBState>           iterator = changeHistoryList.iterator();
      while(iterator.hasNext()) {
         FevDBState historicalDBState = iterator.next();
         int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
         if (futureChangePeriodIndex > periodIndex) {
            FevString futureChangePeriodName
                = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(futureChangePeriodIndex);
            if (!futureChangePeriods.contains(futureChangePeriodName)) {
               futureChangePeriods.add(0, futureChangePeriodName);
            }
         }
      }
      return futureChangePeriods;
   }

   /**
    * True when any history entry has exactly the top member's period index; an empty history,
    * which is the case for a new master form, gives false.
    */
   private boolean isAlreadyChangedThisPeriod() {
      FevMasterMainFormPanel masterMainFormPanel = getTopMember();
      int periodIndex = masterMainFormPanel.getDBState().getPeriodIndex();
      ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();
      Iterator<FevDBState>           iterator = changeHistoryList.iterator();
      while(iterator.hasNext()) {
         FevDBState historicalDBState = iterator.next();
         int        futureChangePeriodIndex = historicalDBState.getPeriodIndex();
         if (futureChangePeriodIndex == periodIndex) {
            return true;
         }
      }
      return false;
   }

   /**
    * Unlike getParentMasterFormSetSelectionPage, this reads the GDI parent and has no separate
    * null check before the type test.
    */
   public FevMasterFormSetSelectionPage getMasterFormSelectionPage() {
      FevClerkedPanel clerkedPanel = getFevGDIParent();
      if (!(clerkedPanel instanceof FevMasterFormSetSelectionPage)) {
         Log.fatal("Expecting FevMasterFormSetSelectionPage. Found: %s", clerkedPanel.getClassName());
      }
      return (FevMasterFormSetSelectionPage)clerkedPanel;
   }

   public int getNumberForms() {
      return mainFormPanels.size();
   }

   /**
    * No range check; a value outside 0..size-1 makes the next displayIndexedForm or setSizeToTop
    * fail in mainFormPanels.get.
    */
   public void setTopIndex(int topIndex) {
      this.topIndex = topIndex;
   }

   public FevString getFormType() {
      return formType;
   }

   public FevString getFormNameOfTopMember() {
      return getTopMember().getMasterForm().getFormName();
   }

   /**
    * Keeps the panel ID string identical to the form type.
    */
   public void setFormType(FevString formType) {
      this.formType = formType;
      setIDString(formType);
   }

   /**
    * The member's form set index is the list size after adding, so it is 1-based and reflects
    * insertion order; the sort afterwards can move the member elsewhere. New members are placed
    * below the header and hidden until displayIndexedForm shows one.
    */
   public void addMasterFormPanel(FevMasterMainFormPanel masterMainFormPanel) {
      mainFormPanels.add(masterMainFormPanel);
      masterMainFormPanel.setFevGDIParent(this);
      masterMainFormPanel.setFormSetIndex(mainFormPanels.size());
      masterMainFormPanel.setUpMasterFormID();
      addManagedClerkedSubPanel(masterMainFormPanel);
      Collections.sort(mainFormPanels, masterMainFormPanel.getComparator());
      masterMainFormPanel.setPosition(BUTTON_GAP, getHeaderHeight());
      masterMainFormPanel.setVisible(false);

      // Every member except the last one gets a white background.
      for (int i = 0; i < mainFormPanels.size() - 1; i++) {
         FevMasterMainFormPanel lowerMember = mainFormPanels.get(i);
         lowerMember.setBackgroundColor(FevColor.Color_Fev_White);
      }
   }

   public void displayTopForm() {
      // Points topIndex at the last sorted member, creates the buttons on the first call, and
      // shows that member; the set must hold at least one member.
      topIndex = mainFormPanels.size() - 1;
      setUpButtons();
      displayIndexedForm();
   }

   /**
    * The close button is bound to the clerk of the member at topIndex at creation time and sends
    * COMMAND_CLOSE; enterEditState later rebinds it. The edit button sends COMMAND_EDIT to this
    * set's own clerk.
    */
   private void setUpButtons() {
      if (buttonsInitialized) return;
      FevMasterMainFormPanel topMember = mainFormPanels.get(topIndex);
      FevClerk               topMemberClerk = topMember.getFevClerk();
      FevEvent               closeEvent = new FevCommandEvent(FevEvent.COMMAND_CLOSE);
      FevEvent               editEvent = new FevCommandEvent(FevEvent.COMMAND_EDIT);

      FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this,new FevFill(FevColor.getMasterFormPageHeaderColor()),
                                                   FevColor.getMasterFormPageHeaderButtonColor());

      closeButton = new FevVectorIconButton(this, buttonIcon, topMemberClerk, closeEvent);
      closeButton.setScaleFactor(0.4f);
      // Right-aligns the scaled close button with a 3-pixel margin at y = 0; setSizeToTop repeats
      // this because the width changes.
      closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,0);
      closeButton.setVisible(true);
      closeButton.setBackgroundColor(FevColor.getMasterFormPageHeaderColor());

      editButton = new FevTextButton
           (this, FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"EditButtonLabel"),
           FevColor.Color_Fev_White, editEvent, getFevClerk());
      editButton.setTextFontColor(FevColor.getMasterFormPageHeaderColor());
      editButton.setPosition(BUTTON_GAP, getHeaderButtonY());
      editButton.setVisible(true);
      buttonsInitialized = true;
   }

   /**
    * Assumes setUpButtons has run, since both buttons are used without null checks.
    */
   private void disposeButtons() {
      closeButton.actualDispose();
      editButton.actualDispose();
   }

   public FevVectorIconButton getCloseButton() {
      return closeButton;
   }

   public FevTextButton getEditButton() {
      return editButton;
   }

   /**
    * Makes the shown member's clerk the active sub-clerk so input reaches it, resizes to that
    * member, then hides all members and reveals only this one, leaving exactly one visible.
    */
   private void displayIndexedForm() {
      FevMasterMainFormPanel topMember = mainFormPanels.get(topIndex);
      getFevClerk().setActiveSubClerk(topMember.getFevClerk());
      setSizeToTop();
      for (FevMasterMainFormPanel setMember : mainFormPanels) {
         setMember.setVisible(false);
      }
      topMember.setVisible(true);
   }

   /**
    * Fits the set around the member at topIndex; a member 300 x 200 with a 40-pixel header gives
    * width max(100, 320) = 320 and height 200 + 40 + 10 = 250. The close button is moved to the
    * new right edge, so it must already exist.
    */
   public void setSizeToTop() {
      FevMasterMainFormPanel topMember = mainFormPanels.get(topIndex);
      topMember.setPosition(BUTTON_GAP,getHeaderHeight());
      int width = Math.max(TOP_PANEL_WIDTH, topMember.getWidth() + 2 * BUTTON_GAP);
      FevDimension size = new FevDimension(width, topMember.getHeight() + getHeaderHeight() + BUTTON_GAP);
      setSize(size);
      closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,0);
   }

   public void setPosition(FevPoint newPosition) {
      super.setPosition(newPosition);
   }

   /**
    * Cycles forward with wrap-around and redisplays; with 3 members, index 2 goes to 0. A single
    * member returns early, so nothing is redrawn.
    */
   public void nextMasterForm() {
      if (mainFormPanels.size() == 1) return;
      topIndex++;
      if (topIndex >= mainFormPanels.size()) {
         topIndex = 0;
      }
      displayIndexedForm();
   }

   /**
    * Cycles backward; index 0 wraps to the last member before redisplaying.
    */
   public void previousMasterForm() {
      if (mainFormPanels.size() == 1) return;
      topIndex--;
      if (topIndex < 0) { topIndex = mainFormPanels.size() - 1; }
      displayIndexedForm();
   }

   /**
    * Returns the last sorted member, not the one at topIndex; locking, issue checks, proxies and
    * the header subtitle all work from this member.
    */
   public FevMasterMainFormPanel getTopMember() {
      return mainFormPanels.get(mainFormPanels.size() - 1);
   }

   /**
    * Copies the displayed member, adds the copy (which re-sorts the list), and calls
    * displayTopForm, which shows whichever member sorts last. Master form text is added to the
    * copy only after it is in the set and displayed.
    */
   public FevMasterMainFormPanel getEditCopy() {
      FevMasterMainFormPanel topMember = mainFormPanels.get(topIndex);
      FevMasterMainFormPanel editCopy = topMember.getEditCopy();
      addMasterFormPanel(editCopy);
      displayTopForm();
      editCopy.addMasterFormText();
      return editCopy;
   }

   /**
    * Moves the index without redisplaying, so the caller must call displayIndexedForm or
    * setSizeToTop afterwards; past the end it wraps by subtracting the size.
    */
   public void next() {
      topIndex++;
      if (topIndex >= mainFormPanels.size()) {
         topIndex -= mainFormPanels.size();
      }
   }

   /**
    * Backward counterpart of next, also without redisplaying.
    */
   public void previous() {
      topIndex--;
      if (topIndex < 0) { topIndex = mainFormPanels.size() - 1; }
   }

   /**
    * Runs a one-off assignment with a random assistant to reserve this form type's code, then
    * terminates it before inspecting the result. Access is granted only when the returned lock's
    * director number equals the primary session's. On refusal, the "masterFormLocked" memo is
    * shown and its clerk becomes the end of the event chain, so that memo handles input next.
    */
   public boolean lockMasterFormSetForEditing() {
      boolean lockGranted;
      FevLocalSessionForCentralService session
               = FevLocalMain.getLocalMain().getPrimaryClientSession();

      FevString masterFormType = FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;
      FevString jobDescription = FevString.format("Locks master form [%s]", getFormType());
      FevMicroManagedAssignment assistant
           = new FevMicroManagedAssignment(session.getDBVersion(),FevVemp.getRandomAssistant(),jobDescription);
      assistant.start();
      FevFormLockCentralRequest reservationRequest
           = assistant.reserveFormCode(masterFormType, getFormType(),false);
      assistant.terminate();

      // The lock is stored before the ownership test, so ~reserver~ in the refusal memo can read
      // the holder's name.
      FevLock lock = reservationRequest.getReturnedLock();
      setLock(lock);
      if (lock.getDirectorNumber() != session.getDirectorNumber()) {
         // The form is in use by somebody else. Put up a memo.
         FevLayoutMemo memo = new FevLayoutMemo(this,"masterFormLocked");
         displayMemo(memo,12);
         FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
         lockGranted = false;
      } else {
         lockGranted = true;
      }

      return lockGranted;
   }

   public void setLock(FevLock lock) {
      this.lock = lock;
   }

   /**
    * Decodes type and code from the stored lock's name and unreserves only when they match the
    * master form type and this set's formType; a mismatch goes to Log.fatal. The assistant is
    * terminated on both paths, and lock must be non-null.
    */
   public void releaseLock() {
      FevString masterFormType = FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;
      FevString jobDescription = FevString.format("Release lock [%s,%s]",masterFormType,getFormType());
      FevMicroManagedAssignment assistant = FevLocalMain.getLocalMain().getTempAssistant(jobDescription);
      FevString lockFormType = FevLocalMain.getLocalMain().getLockManager().getFormTypeFromLockName(lock.getLockName());
      FevString lockFormCode = FevLocalMain.getLocalMain().getLockManager().getFormCodeFromLockName(lock.getLockName());
      if (lockFormType.equals(masterFormType) && lockFormCode.equals(formType)) {
         assistant.unreserveFormCode(lockFormType,lockFormCode);
      } else {
         Log.fatal("Lock form code (%s) does not agree with master set form type(%s)",lockFormType,formType);
      }
      assistant.terminate();
   }

   /**
    * Releases the lock only if this director holds it, so disposing a set whose reservation was
    * refused leaves the other director's lock alone.
    */
   protected void beingDisposed() {
      if (lock != null) {
         if (lock.getDirectorNumber() == FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber()) {
            releaseLock();
         }
      }
   }

   public void close() {

   }

   /**
    * The font turns the selected-field colour while the set is on the page chain. The header paint
    * is chosen by mode, and drawHeader runs last so the title text sits on top of the painted
    * header.
    */
   public void paintFevPanel(FevG2D g2D) {
      if (onPageChain()) {
         setFont(getFont().getCopyWithChangedColor(FevColor.getFieldSelectedColor()));
      } else {
         setFont(getFont().getCopyWithChangedColor(FevColor.getNormalFontColor()));
      }
      if (isEditingBlockGraphics()) {
         paintFormSetEditingReportPageGraphics(g2D);
      } else
      if (getState() == FevClerk.STATE_EDITING) {
         paintFormSetInEditMode(g2D);
      } else {
         paintFormSetInDisplayMode(g2D);
      }
      drawHeader(g2D);
   }

   /**
    * The only paint path that uses the theme colour; the edit and display paths below both paint
    * with the master form header colour.
    */
   private void paintFormSetEditingReportPageGraphics(FevG2D g2D) {
      paintHeader(g2D,getThemeColor());
   }

   /**
    * Splits the top member's page graphics type codes into two fixed groups, 3 to 7 giving true
    * and 0, 1, 2 and 8 giving false; any other code is logged fatal and treated as false.
    */
   private boolean isMasterFormDesignerPageGraphics() {
      boolean isMasterFormDesignerPageGraphics;
      int formOrReportType = getTopMember().getPageGraphics().getFormOrReportType();
      switch (formOrReportType) {
      case 0:
      case 1:
      case 2:
      case 8:
         isMasterFormDesignerPageGraphics = false; break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         isMasterFormDesignerPageGraphics = true; break;
      default:
         Log.fatal("Unknown page graphics type: %d",formOrReportType);
         isMasterFormDesignerPageGraphics = false;
      }
      return isMasterFormDesignerPageGraphics;
   }

   /**
    * Gives the opposite answer for every known code, so for known codes exactly one of the two
    * checks is true.
    */
   private boolean isReportDesignerPageGraphics() {
      boolean isReportDesignerPageGraphics;
      int formOrReportType = getTopMember().getPageGraphics().getFormOrReportType();
      switch (formOrReportType) {
      case 0:
      case 1:
      case 2:
      case 8:
         isReportDesignerPageGraphics = true; break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         isReportDesignerPageGraphics = false; break;
      default:
         Log.fatal("Unknown page graphics type: %d",formOrReportType);
         isReportDesignerPageGraphics = false;
      }
      return isReportDesignerPageGraphics;
   }

   /**
    * Checked in priority order: graphics editing first, then an empty set, then whether the top
    * member is a report master form. The unknown-type branch can be reached only when both
    * graphics checks return false, which happens only for unrecognised codes.
    */
   private FevColor getThemeColor() {
      FevColor themeColor;
      if (isEditingBlockGraphics()) {
         if (isMasterFormDesignerPageGraphics()) {
            themeColor = FevColor.getMasterFormPageHeaderColor();
         } else
         if (isReportDesignerPageGraphics()) {
            themeColor = FevColor.getReportSetPageHeaderColor();
         } else {
            Log.fatal("Unknown page graphics type.");
            themeColor = null;
         }
      }
      else
      if (mainFormPanels.size() == 0) {
         // A completely blank page not yet associated with a real master form
         themeColor = FevColor.getMasterFormPageHeaderColor();
      } else
      if (getTopMember().getMasterForm().isReportMasterForm()) {
         themeColor = FevColor.getReportSetPageHeaderColor();
      } else {
         themeColor = FevColor.getMasterFormPageHeaderColor();
      }
      return themeColor;
   }

   private void paintFormSetInEditMode(FevG2D g2D) {
      paintHeader(g2D, FevColor.getMasterFormPageHeaderColor());
   }

   private void paintFormSetInDisplayMode(FevG2D g2D) {
      paintHeader(g2D, FevColor.getMasterFormPageHeaderColor());
   }

   /**
    * Centres title and subtitle on the integer half-width; with width 300 and a title 120 wide, x
    * = 150 - 60 = 90. The subtitle baseline sits 1.5 font ascents below the title. It is empty
    * while editing graphics, a fixed new-form label for a new master form, and otherwise the top
    * member's form name.
    */
   private void drawHeader(FevG2D g2D) {
      FevString headerTitle;
      if (isEditingBlockGraphics()) {
         if (isMasterFormDesignerPageGraphics()) {
            headerTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"FormDesignerGraphicsEditingTitle");
         } else {
            headerTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"ReportGraphicsEditingTitle");
         }
      } else {
         headerTitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"MasterFormDesignerTitle");
      }

      FevString headerSubtitle;
      if (isEditingBlockGraphics()) {
         headerSubtitle = FevString.EMPTY;
      } else
      if (getTopMember().getMasterForm().isNewMasterForm()) {
         headerSubtitle = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"NewFormNameTitle");
      } else {
         headerSubtitle = getTopMember().getMasterForm().getFormName();
      }

      int width = getWidth();
      float titleLength = getHeaderFont().getFloatBoundingDimensionOfSingleLineString(headerTitle).getWidth();
      float x = (width/2) - (titleLength / 2.0f);
      g2D.drawString(headerTitle,getHeaderFont(),x,getHeaderTitleY());
      float subtitleLength = getHeaderFont().getFloatBoundingDimensionOfSingleLineString(headerSubtitle).getWidth();
      x = (width/2) - (subtitleLength / 2.0f);
      g2D.drawString(headerSubtitle,getHeaderFont(),x,getHeaderTitleY() + 1.5f * getHeaderFont().getAscent());
   }

   public String toString() {
      return "MasterFormSet: " + getFormType();
   }

   /**
    * Looks only at the top member; hasActualOrDependentEditingIssues adds the edited sets it
    * depends on.
    */
   public boolean hasEditingIssues() {
      FevMasterMainFormPanel masterMainFormPanel = getTopMember();
      return masterMainFormPanel.getNumberEditingIssues() > 0;
   }

   /** Checks for the existence of editing issues and displays memo if necessary.
    */

   public boolean checkForEditingIssuesAndDisplayMemo() {
      // Returns false after showing "masterFormHasIssues" on the top member when this set or any
      // edited set it depends on has issues. The memo's clerk is made end of chain and all
      // off-screen buffers are invalidated before repainting so the memo appears at once. Returns
      // true when there is nothing to report.
      FevMasterMainFormPanel masterMainFormPanel = getTopMember();

      if(hasActualOrDependentEditingIssues()){
         FevLayoutMemo memo = new FevLayoutMemo(this,"masterFormHasIssues");
         masterMainFormPanel.displayMemo(memo, 8);
         FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
         FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
         FevLocalMain.getLocalMain().getFevOffice().repaint();
         return false;
      }
      return true;
   }

   /**
    * Shows the "notInFormDesignMode" memo through the office and repaints, without changing the
    * event chain.
    */
   public void displayNotInFormDesignModeMemo() {
      FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
      FevLayoutMemo memo = new FevLayoutMemo(this,"notInFormDesignMode");
      fevOffice.displayMemo(memo, 13);
      fevOffice.repaint();
   }


   /**
    * Shows the period-locked memo, whose ~current period~ proxy resolves to the local main's
    * current accounting period name.
    */
   public void displayCannotEditMasterFormAsPeriodIsLockedMemo() {
      FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
      FevLayoutMemo memo = new FevLayoutMemo(this,"cannotEditMasterFormAsPeriodIsLocked");
      fevOffice.displayMemo(memo, 13);
      fevOffice.repaint();
   }

   /**
    * Unlike the two memos above, this one also makes the memo's clerk end of the event chain.
    */
   public void displayCannotEditMasterFormAsDesignersLockedMemo() {
      FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
      FevLayoutMemo memo = new FevLayoutMemo(this,"cannotEditMasterFormAsMasterFormDesignerIsLocked");
      fevOffice.displayMemo(memo, 13);
      FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
      fevOffice.repaint();
   }

   /**
    * Resolves memo placeholders by case-insensitive name and passes unknown names to the
    * superclass. ~reserver~ needs lock to be set, and ~numberIssues~ counts issues including
    * depended-on sets.
    */
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
                                                         String                  proxyName) {
      if (proxyName.equalsIgnoreCase("~form name~")) {
         return getFormNameOfTopMember();
      } else
      if (proxyName.equalsIgnoreCase("~reserver~")) {
         return lock.getDirectorName();
      } else
      if (proxyName.equalsIgnoreCase("~issues~")) {
         return getAllEditingIssues();
      } else
      if (proxyName.equalsIgnoreCase("~numberIssues~")) {
         return new FevString(getTotalNumberEditingIssues());
      } else
      if (proxyName.equalsIgnoreCase("~maxIssuesDisplayed~")) {
         return new FevString(MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
      } else
      if (proxyName.equalsIgnoreCase("~periodName~")) {
         FevMasterMainFormPanel masterMainFormPanel = getTopMember();
         int periodIndex = masterMainFormPanel.getDBState().getPeriodIndex();
         return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
      } else
      if (proxyName.equalsIgnoreCase("~changePeriods~")) {
         // Joins the future period names with commas and a final newline; [P8, P6] becomes
         // "P8,P6\n", and an empty list gives just "\n".
         ArrayList<FevString> futureChangeList = getMasterFormFutureChangeList();
         FevStringBuilder changeList = new FevStringBuilder();
         for (int i = 0; i < futureChangeList.size(); i++) {
            if (i > 0) {
               changeList.append(',');
            }
            changeList.append(futureChangeList.get(i));
         }
         changeList.append('\n');
         return changeList.toFevString();
      } else
      if (proxyName.equalsIgnoreCase("~MasterFormsDependedOn~")) {
         return getNamesOfCurrentlyEditedMasterFormsDependedOn();
      } else
      if (proxyName.equalsIgnoreCase("~current period~")) {
         return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
      }
      return super.getProxyFromLayoutableObject(parseContext,proxyName);
   }

   /**
    * Answers the memo scripts' group visibility by case-insensitive id, so the "toomany" group in
    * the issues memo matches "tooMany". That group counts only the top member's issues. The two
    * prelude groups are complementary, and the future-change groups depend on the list size:
    * exactly one for oneFutureChange, more than one for manyFutureChanges, neither for none.
    * Unknown ids go to Log.fatal and are hidden.
    */
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,
                                                  String              groupID) {
      boolean groupVisibility;

      if (groupID.equalsIgnoreCase("tooMany")) {
         FevMasterMainFormPanel masterMainFormPanel = getTopMember();
         groupVisibility = masterMainFormPanel.getNumberEditingIssues() > MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED;
      } else
      if (groupID.equalsIgnoreCase("body")) {
         groupVisibility = true;
      } else
      if (groupID.equalsIgnoreCase("newMasterFormPrelude")) {
         groupVisibility = !isAlreadyChangedThisPeriod();
      } else
      if (groupID.equalsIgnoreCase("changedMasterFormPrelude")) {
         groupVisibility = isAlreadyChangedThisPeriod();
      } else
      if (groupID.equalsIgnoreCase("changedMasterFormAlreadyChangedPostlude")) {
         groupVisibility = isAlreadyChangedThisPeriod();
      } else
      if (groupID.equalsIgnoreCase("oneFutureChange")) {
         groupVisibility = getMasterFormFutureChangeList().size() == 1;
      } else
      if (groupID.equalsIgnoreCase("manyFutureChanges")) {
         groupVisibility = getMasterFormFutureChangeList().size() > 1;
      } else
      if (groupID.equalsIgnoreCase("existMasterFormsDependedOn")) {
         groupVisibility = getEditedMasterFormsDependedOn().size() > 0;
      } else {
         Log.fatal("Unknown groupID: %s",groupID);
         groupVisibility = false;
      }
      return groupVisibility;
   }

   /** Returns the sets of the other edited top-level master forms that this one depends on.
    */

   public ArrayList<FevMasterFormSet> getEditedMasterFormSetsDependedOn() {

      // Keeps an edited form only when it is not a sub master form, its type differs from this
      // one's, this form depends on it, and its main panel's form also has a different type; the
      // parent set of that panel is collected. The source is the page's getMasterFormsBeingEdited,
      // not the top-level variant.
      FevMasterMainFormPanel             masterMainFormPanel
                                              = getTopMember();
      FevMasterForm                fevMasterForm  = masterMainFormPanel.getMasterForm();
      ArrayList<FevMasterForm>           masterFormsBeingEdited
                                    = FevLocalMain.getLocalMain().getFevOffice()
                                                             .getMasterFormSetSelectionPage()
                                                             .getMasterFormsBeingEdited();
      ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = new ArrayList<FevMasterFormSet>();

      for (FevMasterForm editedMasterForm : masterFormsBeingEdited) {
         if (!editedMasterForm.isSubMasterForm()){
            if(!editedMasterForm.getFormType().equals(fevMasterForm.getFormType())){
               if(fevMasterForm.isDependentOn(editedMasterForm)) {
                  FevMasterFormPanel editedMasterFormPanel = editedMasterForm.getMasterMainFormPanel();

                  if(!editedMasterFormPanel.getMasterForm().getFormType().equals(fevMasterForm.getFormType())) {
                     editedMasterFormSetsDependedOn.add(editedMasterFormPanel.getParentMasterFormSet());
                  }
               }
            }
         }
      }
      return editedMasterFormSetsDependedOn;
   }

   /**
    * Maps each depended-on set to its top member's master form, in the same order.
    */
   public ArrayList<FevMasterForm> getEditedMasterFormsDependedOn() {

      ArrayList<FevMasterFormSet> masterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
      ArrayList<FevMasterForm>    masterFormsDependedOn    = new ArrayList<FevMasterForm>();

      for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn) {
         FevMasterForm masterFormDependedOn = masterFormSet.getTopMember().getMasterForm();
         masterFormsDependedOn.add(masterFormDependedOn);
      }
      return masterFormsDependedOn;
   }

   /** Returns list of top-level master forms that are being edited other than this one */
   public ArrayList<FevMasterForm> getOtherMasterFormsBeingEdited() {
      // Removes only the first entry matching this set's form type from the list the page returned
      // and returns that list. If no entry matches, it reports through Log.fatal and returns null.
      ArrayList<FevMasterForm> masterFormsBeingEdited = getMasterFormsBeingEdited();
      for (int masterFormIndex = 0; masterFormIndex < masterFormsBeingEdited.size(); masterFormIndex++) {
         FevMasterForm masterForm = masterFormsBeingEdited.get(masterFormIndex);
         if (masterForm.getFormType().equals(getFormType())) {
            masterFormsBeingEdited.remove(masterFormIndex);
            return masterFormsBeingEdited;
         }
      }
      Log.fatal("Master form: %s not found in list of master forms being edited.",getFormType());
      return null;
   }

   /**
    * Reads the page's top-level list, which getEditedMasterFormSetsThatDependOnThis also uses.
    */
   public ArrayList<FevMasterForm> getMasterFormsBeingEdited() {
      return   FevLocalMain.getLocalMain().getFevOffice()
                  .getMasterFormSetSelectionPage().getTopLevelMasterFormsBeingEdited();
   }

   /** Returns sets of the other master forms that are being edited */
   public ArrayList<FevMasterFormSet> getOtherMasterFormSetsBeingEdited() {

      // Same filters as getEditedMasterFormSetsDependedOn except the dependency test, so every
      // other non-sub edited master form's set is collected.
      FevMasterMainFormPanel             masterMainFormPanel
                                           = getTopMember();
      FevMasterForm                      fevMasterForm = masterMainFormPanel.getMasterForm();
      ArrayList<FevMasterForm>           masterFormsBeingEdited
                   = FevLocalMain.getLocalMain().getFevOffice()
                                            .getMasterFormSetSelectionPage()
                                            .getMasterFormsBeingEdited();
      ArrayList<FevMasterFormSet> otherMasterFormSetsDependedOn = new ArrayList<FevMasterFormSet>();

      for (FevMasterForm editedMasterForm :masterFormsBeingEdited) {
         if (!editedMasterForm.getFormType().equals(fevMasterForm.getFormType())) {
            if (!editedMasterForm.isSubMasterForm()){
               FevMasterFormPanel editedMasterFormPanel = editedMasterForm.getMasterMainFormPanel();
               if(!editedMasterFormPanel.getMasterForm().getFormType().equals(fevMasterForm.getFormType())) {
                  otherMasterFormSetsDependedOn.add(editedMasterFormPanel.getParentMasterFormSet());
               }
            }
         }
      }
      return otherMasterFormSetsDependedOn;
   }

   private FevString getNamesOfOtherMasterFormsBeingEdited(){
      // Builds newline-terminated names of the other edited forms, skipping sub master forms.
      ArrayList<FevMasterForm> otherMasterFormsBeingEdited = getOtherMasterFormsBeingEdited();
      FevStringBuilder sb = new FevStringBuilder();
      for (FevMasterForm masterForm : otherMasterFormsBeingEdited) {
         if (!masterForm.isSubMasterForm()) {
            FevString masterFormName = masterForm.getFormName();
            sb.append(masterFormName);
            sb.append(FevChar.NL);
         }
      }
      return sb.toFevString();

   }

   private FevString getNamesOfCurrentlyEditedMasterFormsDependedOn() {
      // Feeds the ~MasterFormsDependedOn~ proxy, giving one top-member form name per line.
      ArrayList<FevMasterFormSet> masterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
      FevStringBuilder sb = new FevStringBuilder();
      for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn) {
         FevString masterFormName = masterFormSet.getFormNameOfTopMember();
         sb.append(masterFormName);
         sb.append(FevChar.NL);
      }
      return sb.toFevString();
   }

   /**
    * Works in the reverse direction: collects sets of top-level edited forms of another type that
    * depend on this set's top member form.
    */
   public ArrayList<FevMasterFormSet> getEditedMasterFormSetsThatDependOnThis() {

      FevMasterMainFormPanel             masterMainFormPanel
                                               = getTopMember();
      FevMasterForm                      fevMasterForm  = masterMainFormPanel.getMasterForm();
      ArrayList<FevMasterForm>           masterFormsBeingEdited
                                           = FevLocalMain.getLocalMain().getFevOffice()
                                                              .getMasterFormSetSelectionPage()
                                                              .getTopLevelMasterFormsBeingEdited();
      ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = new ArrayList<FevMasterFormSet>();

      for (FevMasterForm editedMasterForm : masterFormsBeingEdited) {
         if (!editedMasterForm.getFormType().equals(fevMasterForm.getFormType())) {
            if (editedMasterForm.isDependentOn(fevMasterForm)) {
               FevMasterFormPanel editedMasterFormPanel = editedMasterForm.getMasterMainFormPanel();
               editedMasterFormSetsDependedOn.add(editedMasterFormPanel.getParentMasterFormSet());
            }
         }
      }
      return editedMasterFormSetsDependedOn;
   }

   public boolean hasActualOrDependentEditingIssues() {
      // Scans every depended-on set without stopping early, then ORs in this set's own result.
      ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
      boolean hasEditingIssues = false;

      for (FevMasterFormSet testMasterFormSet : editedMasterFormSetsDependedOn) {
         if (testMasterFormSet.hasEditingIssues()){
            hasEditingIssues = true;
         }
      }

      return hasEditingIssues || this.hasEditingIssues();
   }

   /** Get the total number of editing issues of this form set
    *  and of the edited form sets it depends on.
    */

   private int getTotalNumberEditingIssues() {
      // Sums the raw eligibility-check message counts of every depended-on set, then adds this
      // set's resolved count; with dependents at 2 and 3 and this set at 4, the total is 9. The
      // total is not capped, unlike the listed issues.
      ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
      int numberEditingIssues = 0;

      for (FevMasterFormSet masterFormSet : editedMasterFormSetsDependedOn) {
         FevEditingMessages editingMessages
                     = masterFormSet.getTopMember().checkMasterFormPostingEligibility();
         numberEditingIssues += editingMessages.size();
      }
      // Add this master form's number of issues
      numberEditingIssues += getNumberOfMasterFormEditingIssues();
      return numberEditingIssues;
   }

   /** Builds up a string of all the problems that get in the
    *  way of  posting other form sets before this one and
    *  with this form set.
    */

   private FevString getAllEditingIssues() {
      // Lists each depended-on set's issues under a header resolved against that set's top member,
      // then appends this set's own issues last, so ~issues~ shows the blocking forms first.
      ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
      FevStringBuilder sb = new FevStringBuilder();

      for (FevMasterFormSet masterFormSet : editedMasterFormSetsDependedOn) {
         FevString formSetHeader = FevLayoutScriptManager.
               getMessageTextWithProxiesReplaced("MasterMainFormPanelMessages", "masterFormPanelHasIssues", masterFormSet.getTopMember());
         sb.append(formSetHeader);
         sb.append(masterFormSet.getMasterFormEditingIssues());
      }
      sb.append(getMasterFormEditingIssues());
      return sb.toFevString();
   }

   /** Returns the editing issues with the top member master form. */

   private FevString getMasterFormEditingIssues() {
      // Get a list of issues for this master form.
      FevMasterMainFormPanel masterMainFormPanel = getTopMember();
      // Resolves the top member's messages using this set as the proxy source and keeps at most
      // ten; 14 issues give the first 10, each ending in a newline.
      FevEditingMessages editingMessages = masterMainFormPanel.checkMasterFormPostingEligibility();
      ArrayList<FevString> editingMessagesList = editingMessages.getResolvedMessageStrings(this);
      FevStringBuilder sb = new FevStringBuilder();
      int numberIssuesToDisplay = Math.min(editingMessagesList.size(), MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
      for (int messageIndex = 0; messageIndex <  numberIssuesToDisplay; messageIndex++) {
         sb.append(editingMessagesList.get(messageIndex));
         sb.append(FevChar.NL);
      }
      return sb.toFevString();
   }

   /** Returns the number of editing issues with the top member form. */

   private int getNumberOfMasterFormEditingIssues() {
         // Get a list of issues for this master form.
      FevMasterMainFormPanel masterMainFormPanel = getTopMember();
      // Counts all resolved messages without the ten-line cap.
      FevEditingMessages editingMessages = masterMainFormPanel.checkMasterFormPostingEligibility();
      ArrayList<FevString> editingMessagesList = editingMessages.getResolvedMessageStrings(this);
      return editingMessagesList.size();
   }

   /**
    * Returns a fresh FevString each call, wrapping the message layout script.
    */
   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }

   /**
    * Must equal the layout name declared in MESSAGE_SCRIPT, or message lookups by this ID will not
    * find the labels.
    */
   public static String getMessageLayoutID() {
      return "MasterFormSetMessages";
   }


   /**
    * Memo shown by lockMasterFormSetForEditing when another director holds the lock; ~form name~
    * and ~reserver~ are filled in by getProxyFromLayoutableObject.
    */
   public static String   MEMO_SCRIPT_MASTER_FORM_LOCKED =
            "^layout:masterFormLocked^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Editing the ~form name~ master form\n"
 + "\n"
 + "I'm terribly sorry but you cannot edit this master form as it is already\n"
 + "being edited by ~reserver~.^/group^^/view^^/layout^";

 /**
  * Returns the script for the "cannotEditMasterFormAsMasterFormDesignerIsLocked" layout that
  * displayCannotEditMasterFormAsDesignersLockedMemo names.
  */
 public static FevString getStaticMemoScriptCannotEditMasterFormAsMasterFormDesignerIsLocked() {
       return new FevString(MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_MASTER_FORM_DESIGNER_IS_LOCKED);
    }

   /**
    * Returns the script for the layout that displayCannotEditMasterFormAsPeriodIsLocked names.
    */
   public static FevString getStaticMemoScriptCannotEditMasterFormAsPeriodIsLocked() {
      return new FevString(MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_PERIOD_IS_LOCKED);
   }

   /**
    * Returns the lock-refusal memo script.
    */
   public static FevString getStaticMemoScriptMasterFormLocked() {
      return new FevString(MEMO_SCRIPT_MASTER_FORM_LOCKED);
   }

   /**
    * Memo shown by checkForEditingIssuesAndDisplayMemo. The "toomany" group, visible when the top
    * member has more than ten issues, adds the total count, and ~issues~ lists the capped issue
    * lines.
    */
   public static String   MEMO_SCRIPT_MASTER_FORM_HAS_ISSUES =
            "^layout:masterFormHasIssues^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Filing the master form: ~form name~\n"
 + "\n"
 + "I'm terribly sorry but according to your standing orders I cannot file\n"
 + "this master form as it has the following issues:"
 + "^group:toomany^"
 + "\n"
 + "There are ~numberIssues~ issues, which is too many to list."
 + "\n"
 + "\n"
 + "The first ~maxIssuesDisplayed~ follow: ^/group^"
 + "\n"
 + "~issues~\n"
 + "^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the issues memo script.
    */
   public static FevString getStaticMemoScriptMasterFormHasIssues() {
      return new FevString(MEMO_SCRIPT_MASTER_FORM_HAS_ISSUES);
   }

   /**
    * Confirmation memo before filing. Exactly one of the two prelude groups shows, depending on
    * isAlreadyChangedThisPeriod; the already-changed postlude follows the same test. The
    * dependency group appears when getEditedMasterFormsDependedOn is non-empty, and
    * ~MasterFormsDependedOn~ lists the forms this one depends on.
    */
   public static String   MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION =
            "^layout:masterFormPostConfirmation^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Request to file master form\n"
 + "\n"
 + "^group:newMasterFormPrelude^"
 + "You have requested that we file the master form: ~form name~.\n"
 + "\n"
 + "PLEASE NOTE this is a ~periodName~ form.\n"
 + "It will be usable in this period and following ones.\n"
 + "^/group^"
 + "^group:changedMasterFormPrelude^"
 + "\n"
 + "You have requested a change to the ~form name~ master form.\n"
 + "\n"
 + "PLEASE NOTE we will use these changes starting in ~periodName~.\n"
 + "^/group^"
 + "^group:changedMasterFormAlreadyChangedPostlude^"
 + "\n"
 + "We have already received a master form for this period.\n"
 + "Filing this change will supersede that version with this new one.\n"
 + "^/group^"
 + "^group:existMasterFormsDependedOn^"
 + "\n"
 + "The following open master forms depend on this one and will be filed as well:\n"
 + "~MasterFormsDependedOn~\n"
 + "\n"
 + "^/group^"
 + "^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the post-confirmation memo script.
    */
   public static FevString getStaticMemoScriptMasterFormPostConfirmation() {
      return new FevString(MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION);
   }

   /**
    * The oneFutureChange or manyFutureChanges group picks the wording; ~changePeriods~ supplies
    * the comma-separated period names from getMasterFormFutureChangeList.
    */
   public static String   MEMO_SCRIPT_MASTER_FORM_CHANGED_IN_FUTURE_PERIOD =
            "^layout:changedInFuturePeriodNotification^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Editing the master form: ~form name~ \n"
 + "\n"
 + "We are terribly sorry, but this master form"
 + "^group:oneFutureChange^"
 + "has been changed in the future period:\n"
 + "~changePeriods~\n"
 + "^/group^"
 + "^group:manyFutureChanges^"
 + "has been changed in the following future periods:\n"
 + "~changePeriods~\n"
 + "^/group^"
 + "\n"
 + "Your current standing orders forbid us from letting it be edited\n"
 + "in this period.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the future-change memo script.
    */
   public static FevString getStaticMemoScriptMasterFormChangedInFuturePeriod() {
      return new FevString(MEMO_SCRIPT_MASTER_FORM_CHANGED_IN_FUTURE_PERIOD);
   }

   /**
    * Its body text matches the deactivation memo below, but the layout name differs.
    */
   public static String   MEMO_SCRIPT_MASTER_SHRED_CONFIRMATION =
            "^layout:shredConfirmation^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Deactivating the ~form name~ master form\n"
 + "\n"
 + "Please confirm that you wish to deactivate this form.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the shred confirmation memo script.
    */
   public static FevString getStaticMemoScriptMasterFormShredConfirmation() {
      return new FevString(MEMO_SCRIPT_MASTER_SHRED_CONFIRMATION);
   }

   /**
    * Unlike the other scripts, the body group is not followed by a newline before "To".
    */
   public static String   MEMO_SCRIPT_MASTER_DEACTIVATION_CONFIRMATION =
            "^layout:deActivationConfirmation^^view:memo^^group:body:indent;3:backgroundColor;transparent^"
 + "To  : ^Director:DirectorName:salutation^ \n"
 + "From: ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Deactivating the ~form name~ master form\n"
 + "\n"
 + "Please confirm that you wish to deactivate this form.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the deactivation confirmation memo script.
    */
   public static FevString getStaticMemoScriptMasterFormDeactivationConfirmation() {
      return new FevString(MEMO_SCRIPT_MASTER_DEACTIVATION_CONFIRMATION);
   }

   /**
    * A fixed refusal memo whose only substitutions are the director salutation and a random
    * department sender; it uses no proxies from this class.
    */
   public static String   MEMO_SCRIPT_NO_AUTH_FOR_EDITING_MASTER_FORM =
            "^layout:cannotEditMasterForm^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:Salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Request to edit a master form\n"
 + "\n"
 + "We apologize, but by your Executive Director's standing orders we\n"
 + "cannot let you edit a master form.\n"
 + "\n"
 + "If you require this level of access\n"
 + "please contact the Executive Director.\n"
 + "\n"
 + "As soon as it is authorized\n"
 + "we would be delighted to serve you.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the no-authorisation memo script.
    */
   public static FevString getStaticMemoScriptCannotEditMasterForm() {
      return new FevString(MEMO_SCRIPT_NO_AUTH_FOR_EDITING_MASTER_FORM);
   }

   /**
    * Memo that allows the form to be opened while warning that it cannot be saved; it uses no
    * proxies from this class.
    */
   public static String   MEMO_SCRIPT_LOOK_BUT_NO_EDITING_MASTER_FORM =
            "^layout:lookButNoEditMasterForm^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:Salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Request to edit a Master Form\n"
 + "\n"
 + "By your Executive Director's standing orders we\n"
 + "can let you open this Master Form.\n"
 + "\n"
 + "However you will not be able to save it as you do not have\n"
 + "sufficient access.\n"
 + "\n"
 + "If you require this level of access please contact the Executive Director.\n"
 + "As soon as it is authorized we would be delighted to serve you.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the look-only memo script.
    */
   public static FevString getStaticMemoScriptLookButNoEditingMasterForm() {
      return new FevString(MEMO_SCRIPT_LOOK_BUT_NO_EDITING_MASTER_FORM);
   }

   /**
    * Posting-permission refusal memo with fixed text.
    */
   public static String   MEMO_SCRIPT_CANNOT_POST_MASTER_FORM =
            "^layout:cannotPostMasterForm^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:Salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Request to post a Master Form\n"
 + "\n"
 + "By your Executive Director's standing orders we\n"
 + "cannot let you post this master form as you\n"
 + "do not have sufficient permissions.\n"
 + "If you require this level of access please contact the Executive Director.\n"
 + "If it is authorized we would be delighted to serve you.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the posting-permission refusal memo script.
    */
   public static FevString getStaticMemoScriptCannotPostMasterForm() {
      return new FevString(MEMO_SCRIPT_CANNOT_POST_MASTER_FORM);
   }

   /**
    * Refusal memo for posting while reports are being generated; it has no proxies.
    */
   public static String   MEMO_SCRIPT_CANNOT_POST_MASTER_FORM_WHILE_REPORTS_ARE_RUNNING =
            "^layout:cannotPostMasterFormWhileReportsAreRunning^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:Salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Request to post a Master Form\n"
 + "\n"
 + "By your Executive Director's standing orders we\n"
 + "cannot let you post this master form there are\n"
 + "currently some reports that are being generated.\n"
 + "Once the reports are finished you may post the master form.\n"
 + "^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the reports-running memo script.
    */
   public static FevString getStaticMemoScriptCannotPostMasterFormWhileReportsAreRunning() {
      return new FevString(MEMO_SCRIPT_CANNOT_POST_MASTER_FORM_WHILE_REPORTS_ARE_RUNNING);
   }

   /**
    * Its layout name "notInFormDesignMode" is the one displayNotInFormDesignModeMemo constructs.
    */
   public static String   MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST =
            "^layout:notInFormDesignMode^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:Salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
 + "Subject: Not in Form Design mode\n"
 + "\n"
 + "\n"
 + "You have ordered us to allow you to open the form for editing so you can\n"
 + "inspect all the deeper levels.\n"
 + "\n"
 + "As per your instructions, you will not be able to file any changes\n"
 + "because you are not in Form Design mode.^/group^"
 + "^/view^^/layout^";

   /**
    * Returns the not-in-design-mode memo script.
    */
   public static FevString getStaticMemoScriptNotInFormDesignModeCannotPost() {
      return new FevString(MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST);
   }

   /**
    * Period-locked memo; ~current period~ is resolved by getProxyFromLayoutableObject from the
    * local main's current accounting period name.
    */
   public static String   MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_PERIOD_IS_LOCKED =
            "^layout:cannotEditMasterFormAsPeriodIsLocked^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Editing a master form\n"
 + "\n"
 + "We're sorry but the current accounting period ~current period~\n"
 + "is locked and no data entry or form design is allowed.\n"
 + "Please consult with your Executive Director\n"
 + "if you need the period to be unlocked.^/group^"
 + "^/view^^/layout^";

   /**
    * Designer-locked memo, also using ~current period~;
    * displayCannotEditMasterFormAsDesignersLockedMemo makes its clerk end of the event chain.
    */
   public static String   MEMO_SCRIPT_CANNOT_EDIT_MASTER_FORM_AS_MASTER_FORM_DESIGNER_IS_LOCKED =
            "^layout:cannotEditMasterFormAsMasterFormDesignerIsLocked^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n"
 + "To:      ^Director:DirectorName:salutation^ \n"
 + "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
 + "Subject: Editing a master form\n"
 + "\n"
 + "The form designer is locked.\n"
 + "Please make sure you wish to edit master forms in\n"
 + "this period ~current period~\n"
 + "\n"
 + "You can unlock the form designer by clicking the button\n"
 + "on the master form selection widget and changing LOCKED to\n"
 + "UNLOCKED.\n"
 + "\n"
 + "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS MASTER FORM\n"
 + "IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD.\n"
 + "^/group^"
 + "^/view^^/layout^";

}
