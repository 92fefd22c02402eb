/*
 * Manages the field clipboard on a master form panel, switching between a collapsed icon that
 * shows the number of copied fields and an expanded view that covers the whole form. The copied
 * fields live in the office's list; refreshMemberPanels rebuilds one member panel per entry, while
 * expand and collapse only change which sub panels are visible and resize this panel. A focus
 * index into the member panels is shared by the next/previous, delete and paste methods, and paste
 * turns the focused member into a new field on the form. Field panels dropped here are copied onto
 * the clipboard, and the message script supplies the texts shown to the user.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.clipboard.FevFieldClipboardClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Field clipboard panel of a master form panel. Collapsed it shows a
 * clipboard icon with the number of copied fields; expanded it covers
 * the master form panel and shows a member panel for every copied field
 * held by the office, plus an area onto which members can be dropped.
 */

public class FevFieldClipboard extends FevLayoutClerkedPanel {
 /**
  * Margins in pixels around the clipboard icon, added by setSizeFromIcon: for example a 100 by 80
  * icon gives a 140 by 140 collapsed panel (20+100+20 wide, 40+80+20 high).
  */
 private final static int ICON_TOP_BORDER = 40;
 private final static int ICON_BOTTOM_BORDER = 20;
 private final static int ICON_LEFT_BORDER = 20;
 private final static int ICON_RIGHT_BORDER = 20;
 /**
  * Position of the first member panel in the expanded view; each later panel is stacked below the
  * previous one with VERTICAL_GAP between them.
  */
 private final static int STARTING_MEMBER_X = 30;
 private final static int STARTING_MEMBER_Y = 400;
 /**
  * Offset below the vertical middle at which the member count or EMPTY is drawn in the collapsed
  * view.
  */
 private final static int BOTTOM_MARGIN = 30;
 private final static int VERTICAL_GAP = 10;

 private FevMasterForm parentMasterForm;
 private FevString description;
 private FevSVGIcon clipboardIcon;
 private FevFieldClipboardRecoveryArea pasteArea;
 /**
  * Position of the focused panel among the member panels in sub panel order, or -1 when no panel
  * has focus.
  */
 private int indexOfMemberPanelWithFocus = -1;
 
 /**
  * The layout ID in this script must match getMessageLayoutID, because every message is looked up
  * by that ID and a key; the ~number copied fields~ proxy in copiedFields is filled in by
  * getProxyFromLayoutableObject.
  */
 private static final String MESSAGE_SCRIPT = "^layout:FieldClipboardMessages^"
 		+ "^view:messages^^message:noCopiedFields:There are no copied "
 		+ "fields available to paste onto this form.^^"
 		+ "message:copiedFields:This form has ~number copied fields~"
 		+ " copied field(s).^^message:fieldClipBoardDescription:Delete"
 		+ "^^/view^^/layout^";
 
 /**
  * The icon must exist before setSizeFromIcon runs, since the collapsed size is derived from it;
  * the paste area starts hidden and is only shown by expand.
  */
 public FevFieldClipboard(FevClerkedPanel parent,FevMasterForm parentMasterForm) {
  super(parent);
  this.parentMasterForm = parentMasterForm;
  setFevClerk(new FevFieldClipboardClerk(this));
  // Visibility of the sub panels is controlled by this panel
  setTotallyControllingOfSubPanelVisibility(true);
  description = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
    "fieldClipBoardDescription");
  clipboardIcon = new FevSVGIcon(this, "clipboard");
  clipboardIcon.setScaleFactor(.3F);
  addSubPanel(clipboardIcon);
  clipboardIcon.setOpaque(false);
  clipboardIcon.setVisible(true);
  clipboardIcon.setPosition(ICON_LEFT_BORDER, ICON_TOP_BORDER);
  clipboardIcon.setBackgroundColor(FevColor.getMasterFormPageHeaderColor());
  setBackgroundColor(FevColor.getMasterFormPageHeaderColor());
  setOpaque(true);
  setSizeFromIcon();
  pasteArea = new FevFieldClipboardRecoveryArea(this);
  pasteArea.setVisible(false);
  addSubPanel(pasteArea);
  
  // The clipboard members are stored in the office; create a
  // member panel for each of them.
  refreshMemberPanels(null);
  
  // Members are hidden while the clipboard is collapsed
  setClipboardMemberVisibility(false);
  
 }

 /**
  * Disposes all existing member panels and builds one new panel per office member, stacked
  * downward from STARTING_MEMBER_Y; panels 50 high, for example, land at y 400, 460 and 520. Focus
  * goes to the position of clipboardMemberGettingFocus, found with equals, or to 0 when that
  * member is absent or null and the list is not empty.
  */
 public void refreshMemberPanels(
   FevFieldClipboardMember clipboardMemberGettingFocus) {
  // Get rid of old clipboard member panels
  ArrayList<FevFieldClipboardMemberPanel> memberPanels
  = new ArrayList<FevFieldClipboardMemberPanel>();
  // Member panels are gathered into a separate list first, so the loop over subPanels has finished
  // before any panel is disposed.
  for (FevPanel panel:subPanels)
   if (panel instanceof FevFieldClipboardMemberPanel) 
    memberPanels.add((FevFieldClipboardMemberPanel)panel);
  for (FevFieldClipboardMemberPanel clipboardMemberPanel:memberPanels)
   clipboardMemberPanel.dispose();
  // Add a member panel for every clipboard member in the office
  ArrayList<FevFieldClipboardMember> clipboardMembers
  = getClipboardMembersFromOffice();
  // New panels are only visible when the clipboard is currently expanded.
  boolean visible = isExpanded();
  indexOfMemberPanelWithFocus = -1;
  int x = STARTING_MEMBER_X;
  int y = STARTING_MEMBER_Y;
  for (int index = 0;index < clipboardMembers.size();index++) {
    FevFieldClipboardMember clipboardMember = clipboardMembers.get(index);
    FevFieldClipboardMemberPanel  clipboardMemberPanel
      = new FevFieldClipboardMemberPanel(this,clipboardMember);
    addManagedClerkedSubPanel(clipboardMemberPanel);
    clipboardMemberPanel.setVisible(visible);
    // Each rebuilt member panel starts in the display state.
    clipboardMemberPanel.getFevClerk()
      .setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
    clipboardMemberPanel.setPosition(x,y);
    y += clipboardMemberPanel.getHeight() + VERTICAL_GAP;
    // Find the field to give initial focus to
    if (clipboardMember.equals(clipboardMemberGettingFocus))
      indexOfMemberPanelWithFocus = index;
  }
  // If no member was found give focus to the first one
  if (indexOfMemberPanelWithFocus == -1
    && clipboardMembers.size() > 0)
   indexOfMemberPanelWithFocus = 0;
  repaint();
 }

 /**
  * Requires the GDI parent to be a FevMasterFormPanel; otherwise a fatal message is logged before
  * the cast.
  */
 public FevMasterFormPanel getParentMasterFormPanel() {
  FevClerkedPanel parentPanel = getFevGDIParent();
  if ( !(parentPanel instanceof FevMasterFormPanel))
	Log.fatal("Expecting FevMasterFormPanel. Found: %s",parentPanel.getClass());
  return (FevMasterFormPanel)parentPanel;
 }

 // Copy of the clipboard members held by the office
 private ArrayList<FevFieldClipboardMember> getClipboardMembersFromOffice() {
  // The returned list is new, so callers can change it without touching the office's own list.
  ArrayList<FevFieldClipboardMember> clipboardMembers
    = new ArrayList<FevFieldClipboardMember>();
  clipboardMembers.addAll(
   FevLocalMain.getLocalMain().getFevOffice().getFieldClipboardMembers());
  return clipboardMembers;
 }

 public FevMasterForm getParentMasterForm() {
  return parentMasterForm;
 }

 public void setSizeFromIcon() {
  int width = clipboardIcon.getWidth() + ICON_LEFT_BORDER + ICON_RIGHT_BORDER;
  int height = clipboardIcon.getHeight() + ICON_TOP_BORDER + ICON_BOTTOM_BORDER;
  setSize(width,height);
 }

 public boolean isExpanded() {
  return getState() == FevClerk.STATE_EXPANDED;
 }
 /**
  * Prepares the parent form panel and shows the paste area and every member panel. It hides the
  * icon and the field wastebasket, then covers the parent by moving to 0,0 at the parent's size,
  * comes to the front and gets a FevStroke(3.0f) border.
  */
 public void expand() {
  FevMasterFormPanel parentMasterFormPanel
   = getParentMasterFormPanel();
  parentMasterFormPanel.setUpForWastepaperBasketOrFieldClipboarOrBlockControllerdExpansion();
  setVisible(true);
  pasteArea.setVisible(true);
  // Hide the icon and the wastebasket while expanded
  clipboardIcon.setVisible(false);
  parentMasterFormPanel.getFieldWasteBasket().setVisible(false);
  // Each office member is matched to a sub panel with equals, which assumes refreshMemberPanels
  // has already built a panel for it.
  ArrayList<FevFieldClipboardMember> clipboardMembers
  = getClipboardMembersFromOffice();
  for (FevFieldClipboardMember clipboardMember:clipboardMembers) {
   FevFieldClipboardMemberPanel clipboardMemberPanel
     = getClipboardMemberPanel(clipboardMember);
   clipboardMemberPanel.setVisible(true);
  }
  setClipboardMemberVisibility(true);
  setPosition(0,0);
  setSize(parentMasterFormPanel.getSize());
  moveToFrontOfCurrentLayer();
  setBorderStroke(new FevStroke(3.0f));
 }

 /**
  * Returns the first member panel whose member equals the given one, or null when none does.
  */
 private FevFieldClipboardMemberPanel getClipboardMemberPanel(
   FevFieldClipboardMember fieldClipboardMember) {
  for (FevPanel subPanel:subPanels) {
   if (subPanel instanceof FevFieldClipboardMemberPanel) {
    FevFieldClipboardMemberPanel probeFieldClipboardMemberPanel
     = (FevFieldClipboardMemberPanel)subPanel;
    FevFieldClipboardMember probeFieldClipboardMember  
     = probeFieldClipboardMemberPanel.getFieldClipboardMember();
    if (fieldClipboardMember.equals(probeFieldClipboardMember))
     return probeFieldClipboardMemberPanel;
   }
  }
  return null;
 }

 /**
  * Lists the members in sub panel order; its size is the member panel count, which can differ from
  * the office list until refreshMemberPanels runs again.
  */
 private ArrayList<FevFieldClipboardMember> getClipboardMembersFromSubPanels() {
  ArrayList<FevFieldClipboardMember> clipboardMembers
    = new ArrayList<FevFieldClipboardMember>();
  for (FevPanel subPanel:subPanels) {
   if (subPanel instanceof FevFieldClipboardMemberPanel) {
    FevFieldClipboardMemberPanel probeFieldClipboardMemberPanel
     = (FevFieldClipboardMemberPanel)subPanel;
    FevFieldClipboardMember probeFieldClipboardMember  
     = probeFieldClipboardMemberPanel.getFieldClipboardMember();
    clipboardMembers.add(probeFieldClipboardMember);
   }
  }
  return clipboardMembers;
 }

 private void  setClipboardMemberVisibility(boolean visible) {
  ArrayList<FevFieldClipboardMemberPanel> clipboardMemberPanels
   = getClipboardMemberPanels();
  for (FevFieldClipboardMemberPanel clipboardMemberPanel:clipboardMemberPanels)
   clipboardMemberPanel.setVisible(visible);
 }

 /**
  * Lists the member panels in sub panel order; indexOfMemberPanelWithFocus is a position in this
  * list.
  */
 private ArrayList<FevFieldClipboardMemberPanel> getClipboardMemberPanels(){
  ArrayList<FevFieldClipboardMemberPanel> clipboardMemberPanels
    = new ArrayList<FevFieldClipboardMemberPanel>();
  for (FevPanel subPanel:subPanels) {
   if (subPanel instanceof FevFieldClipboardMemberPanel) {
    FevFieldClipboardMemberPanel probeFieldClipboardMemberPanel
     = (FevFieldClipboardMemberPanel)subPanel;
    clipboardMemberPanels.add(probeFieldClipboardMemberPanel);
   }
  }
  return clipboardMemberPanels;
 }

 /**
  * Undoes expand's visibility changes and shrinks back to the icon-derived size, keeping the
  * position set by expand, replacing the border with FevStroke(false) and turning opacity off.
  */
 public void collapse() {
  pasteArea.setVisible(false);
  clipboardIcon.setVisible(true);
  setClipboardMemberVisibility(false);
  setSizeFromIcon();
  setBorderStroke(new FevStroke(false));
  setOpaque(false);
 }

 /**
  * Returns either a message saying there are no copied fields
  * or a message telling how many copied fields there are.
  */
 public ArrayList<FevString> getInfoLines() {
  ArrayList<FevFieldClipboardMemberPanel> fieldClipboardMemberPanels 
  = getClipboardMemberPanels();
  ArrayList<FevString> infoLines = new ArrayList<FevString>();
  // This count comes from the member panels, while the number put into the copiedFields message
  // comes from the office list.
  if (fieldClipboardMemberPanels.size() == 0)
   infoLines.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
     "noCopiedFields"));
  else {
   // Passing this lets the message's proxies be resolved by getProxyFromLayoutableObject.
   FevString copiedFieldsInfo = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
     "copiedFields",this);
   infoLines.add(copiedFieldsInfo);
  }
  return infoLines;
 }
 
 /**
  * Only the paste area can receive a drop, and only when the dropping panel's rectangle intersects
  * it; otherwise null is returned.
  */
 @Override
 public FevClerkedPanel getDropeeCandidate(
   FevClerkedPanel droppingPanel) {
  if (droppingPanel.getPanelRectangle().intersects(
    pasteArea.getPanelRectangle()))
    return pasteArea;
  return null;
 }

 /**
  * The master form panel offers the collapsed clipboard to dragged field panels only: a field
  * dropped on it is copied to the clipboard.
  */
 @Override
 public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel) {
  return true;
 }

 /**
  * Precondition: the dropped panel is a FevFieldPanel, since the cast fails for any other type.
  */
 @Override
 protected void drop(FevPanel panel) {
  ((FevFieldPanel)panel).copyToFieldClipboard();
 }

 /**
  * @return false if no member has focus
  */
 public boolean pasteCurrentlySelectedMemberToMasterFormPanel() {
  if (indexOfMemberPanelWithFocus == -1)
   return false;
  // The focus index is applied to the current member panels, so it must still be below their
  // count.
  FevFieldClipboardMemberPanel clipboardMemberPanel 
  = getClipboardMemberPanels().get(indexOfMemberPanelWithFocus);
  pasteFieldPanelToMasterFormPanel(clipboardMemberPanel);
  return true;
 }
 
 /**
  * Copies the member's field into the parent master form and relabels the copy when the form
  * already has a field with that label. The new panel is added in edit state at the original
  * field's position and stays hidden while the clipboard is expanded and covering the form. The
  * member panels are then rebuilt, with the pasted member keeping focus.
  */
 public void pasteFieldPanelToMasterFormPanel(
  FevFieldClipboardMemberPanel clipboardMemberPanel) {
  FevFieldClipboardMember clipboardMemberBeingDropped
    = clipboardMemberPanel.getFieldClipboardMember();
  FevMasterForm masterForm = getParentMasterForm();
  FevMasterFormPanel masterFormPanel = getParentMasterFormPanel();
  FevMasterMainFormPanel masterMainFormPanel 
    = masterFormPanel.getParentMasterFormSet().getTopMember();
  FevField fevField = clipboardMemberBeingDropped.getField();
  FevField createdField
   = fevField.copyFieldWithPossiblyNullParentAndCopyAncillaryData(masterForm);
  // Give the copy a new label if the form already has one with this label
  if (masterForm.getPossiblyInvalidIndexOfFieldFromForm(fevField.getLabel()) >= 0) {
   FevString uniqueLabel = masterForm.generateUniqueLabel(fevField.getLabel());
   createdField.setLabel(uniqueLabel);
  }
  FevFieldPanel createdFieldPanel = createdField.createFieldPanel(masterFormPanel);
  masterForm.addNewField(createdField);
  masterFormPanel.addFieldPanel(createdFieldPanel);
  createdFieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
  createdFieldPanel.setPosition(fevField.getPosition());
  boolean visible = ! isExpanded();
  createdFieldPanel.setVisible(visible);
  createdFieldPanel.setEditFocus();
  masterMainFormPanel.setUpBackFormList();
  refreshMemberPanels(clipboardMemberPanel.getFieldClipboardMember());
  masterFormPanel.repaint();
  Log.logIfGDIDebugOn("Field Pasted : " + fevField.getLabel());
 }

 
 /**
  * Removes the focused member from the office, then limits the focus index to the member panel
  * count minus one, so with 3 panels a focus of 3 becomes 2.
  */
 public void deleteCurrentlyFocusedMember() {
  if (indexOfMemberPanelWithFocus == -1)
   return;
  FevFieldClipboardMemberPanel clipboardMemberPanel
  = getClipboardMemberPanels().get(indexOfMemberPanelWithFocus);
  FevLocalMain.getLocalMain().getFevOffice().removeMemberFieldClipboard(
   clipboardMemberPanel.getFieldClipboardMember());
  // If we just deleted last member move left
  if (indexOfMemberPanelWithFocus >= getClipboardMembersFromSubPanels().size())
   indexOfMemberPanelWithFocus = getClipboardMembersFromSubPanels().size() - 1;
  invalidateAllOffScreenBuffers();
 }

 /**
  * Moves focus forward with wraparound, so with 3 members index 2 becomes 0 and -1 becomes 0.
  * Returns -1 without changing focus when there are no member panels, else 0.
  */
 public int setMemberFocusOnNextMember() {
  int numberClipboardMembers = getClipboardMembersFromSubPanels().size();
  if (numberClipboardMembers == 0) 
   return -1;
  indexOfMemberPanelWithFocus++;
  if (indexOfMemberPanelWithFocus >= numberClipboardMembers)
   indexOfMemberPanelWithFocus = 0;
  invalidateAllOffScreenBuffers();
  return 0;
 }

 /**
  * Moves focus backward with wraparound: with 3 members index 0 becomes 2, and -1 becomes -2,
  * which also wraps to 2.
  */
 public int setMemberFocusOnPreviousMember() {
  int numberClipboardMembers = getClipboardMembersFromSubPanels().size();
  if (numberClipboardMembers == 0) 
   return -1;
  indexOfMemberPanelWithFocus--;
  if (indexOfMemberPanelWithFocus < 0)
   indexOfMemberPanelWithFocus = numberClipboardMembers - 1;
  invalidateAllOffScreenBuffers();
  return 0;
 }

 /**
  * True only when the given panel, matched with equals, sits at the focus index; false for a panel
  * that is not a member panel here.
  */
 public boolean hasFieldClipboardFocus(
   FevFieldClipboardMemberPanel fieldClipboardMemberPanel) {
  ArrayList<FevFieldClipboardMemberPanel> fieldClipboardMemberPanels 
  = getClipboardMemberPanels();
  for (int index = 0;index < fieldClipboardMemberPanels.size();index++) {
   FevFieldClipboardMemberPanel probeFieldClipboardMemberPanel
     = fieldClipboardMemberPanels.get(index);
   if (probeFieldClipboardMemberPanel.equals(fieldClipboardMemberPanel))
    return index == indexOfMemberPanelWithFocus;
  }
  return false;
 }

 /**
  * Returns 0 when the panel already had focus or has just been given it, and -1 when it is not one
  * of this clipboard's member panels.
  */
 public int handleClickOnMemberPanel(FevFieldClipboardMemberPanel memberPanel) {
  if (hasFieldClipboardFocus(memberPanel))
   return 0;
  ArrayList<FevFieldClipboardMemberPanel> fieldClipboardMemberPanels 
  = getClipboardMemberPanels();
  for (int index = 0;index < fieldClipboardMemberPanels.size();index++) {
   FevFieldClipboardMemberPanel probeFieldClipboardMemberPanel
     = fieldClipboardMemberPanels.get(index);
   if (probeFieldClipboardMemberPanel.equals(memberPanel)) {
     indexOfMemberPanelWithFocus = index;
     return 0;
   }
  }
  return -1;
 }
 
 /**
  * Paints only the collapsed view: the header-colored background, a white paper rectangle at fixed
  * coordinates, a border line, and either the member count at three times the font scale or EMPTY
  * at twice the scale.
  */
 @Override
 public void paintFevPanel(FevG2D g2D) {
  if (getState() == FevClerk.STATE_EXPANDED) // expanded version is painted by the member panels
   return;
  float x;
  float y = getHeight() - getFont().getHeight() / 2.0f;
  int textWidth = getFont().getIntegerBoundingDimensionOfSingleLineString(description,g2D).getWidth();
  x = (getWidth() - textWidth) / 2.0f;
  if (x < 0)
    x = 0;
  g2D.fill(FevColor.getMasterFormPageHeaderColor(),getBoundingRectangle());
  FevRectangle paperRectangle = new FevRectangle(35,75,105,142);
  // Paint a simulated sheet of paper
  g2D.fill(FevColor.Color_Fev_White,paperRectangle);
  FevRectangle rectangle = getBoundingRectangle().getInnerRectangle();
  // Line around outside of clipboard
  g2D.draw(new FevStroke(true),rectangle);
  // The count comes from the member panels, so it matches the panels last built by
  // refreshMemberPanels.
  int numberClipboardMembers = getClipboardMembersFromSubPanels().size();
  FevString displayString = new FevString(numberClipboardMembers);
  if (numberClipboardMembers == 0) {
   displayString = new FevString("EMPTY");
   FevFont numberFont = getFont().getCopyWithChangedScaleFactor(2.0f)
    .getCopyWithChangedColor(FevColor.getMasterFormPageHeaderColor());
   numberFont = numberFont.getCopyWithChangedFontStyle(1);
    FevDimension size = numberFont
      .getIntegerBoundingDimensionOfSingleLineString(displayString);
    // Centers the text horizontally; a width of 140 and a text width of 50 give x = 70 - 25 = 45.
    x = (getWidth() / 2) - (size.getWidth() / 2);
    y = (getHeight() / 2) + BOTTOM_MARGIN;
    g2D.drawString(displayString, numberFont, x, y);
    return;
  }
  FevFont numberFont = getFont().getCopyWithChangedScaleFactor(3.0f)
      .getCopyWithChangedColor(FevColor.getMasterFormPageHeaderColor());
  numberFont = numberFont.getCopyWithChangedFontStyle(1);
    FevDimension size = numberFont
      .getIntegerBoundingDimensionOfSingleLineString(displayString);
    x = (getWidth() / 2) - (size.getWidth() / 2);
    y = (getHeight() / 2) + BOTTOM_MARGIN;
    g2D.drawString(displayString, numberFont, x, y);
 }
 
 /**
  * Supplies the value of ~number copied fields~, matched ignoring case, as the size of the office
  * list; any other proxy name is passed to the superclass.
  */
 @Override
 public FevString
 getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName) {
  if (proxyName.equalsIgnoreCase("~number copied fields~")) {
   int numberCopiedFields = getClipboardMembersFromOffice().size();
   return new FevString(numberCopiedFields);
  }
  return super.getProxyFromLayoutableObject(parseContext,proxyName);
 }

 /**
  * Layout script holding the messages of the field clipboard.
 */
 public static FevString getStaticMessageScript() {
  return new FevString(MESSAGE_SCRIPT);
 }
  /**
   * ID used for every message lookup in this class, so it must stay equal to the layout name in
   * MESSAGE_SCRIPT.
   */
  public static String getMessageLayoutID() {
   return "FieldClipboardMessages";
  }
 
}
