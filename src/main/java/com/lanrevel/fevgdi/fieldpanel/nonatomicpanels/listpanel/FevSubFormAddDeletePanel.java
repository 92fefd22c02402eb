package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevSubFormAddDeletePanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/** Add Delete Panel instances are created with FevSubFormContainer instances.
 *
 *  The Panel itself is located near the upper left corner of its parent FevSubFormContainer.
 *  It is part of a mechanism of deleting, voiding or unvoiding a SubForm in the list.
 *  When expanded it shows an operation button; when collapsed it is hidden.
 *
 */
public class FevSubFormAddDeletePanel extends FevClerkedPanel {

   /**
    * These are click actions chosen by FevSubFormContainer for each container, based on whether
    * its sub form is absent, voided or in a copy of the top level form.
    */
   public static final int CLICK_TO_ADD = 0;
   public static final int CLICK_TO_DELETE = 1;
   public static final int CLICK_TO_UNDELETE = 2;
   public static final int NO_CLICK = 3;

   /**
    * This is the collapsed size in pixels. The container passes it to setCollapsedSize.
    */
   public static final int ADD_DELETE_PANEL_WIDTH = 20;
   public static final int ADD_DELETE_PANEL_HEIGHT = 40;

   public static final int BUTTON_ID_OPERATION = 1800;

   /**
    * The operation button is inset by this amount at its top and bottom.
    */
   private static final int BORDER_STROKE_WIDTH = 2;    // this is the just the border stroke.

   /**
    * This is null until setCollapsedSize is called. While it is null, enterCollapsedState does
    * nothing, and createOperationButton cannot size the button.
    */
   private FevDimension collapsedSize;                  // this is the size of this control when collapsed
   private FevPoint collapsedPosition;                  // this is the position of this control within the parent
   private FevTextButton operationButton;

   /**
    * The layout name must match getMessageLayoutID(), and the message names must match those read
    * in getOperationButtonText().
    */
   private static final String MESSAGE_SCRIPT = "^layout:SubFormAddDeletePanelMessages^" +
                                                "^view:messages^" +
                                                "^message:buttonTextDelete:DELETE^" +
                                                "^message:buttonTextVoid:VOID^" +
                                                "^message:buttonTextUnVoid:UNVOID^" +
                                                "^/view^" +
                                                "^/layout^";

   /** Constructor
    *
    * @param parentSubFormContainer The FevSubFormContainer instance that owns this instance.
    * @param clickAction Distinguishes among what the intended result of clicking is.
    */
   public FevSubFormAddDeletePanel(FevSubFormContainer parentSubFormContainer, int clickAction) {
      super(parentSubFormContainer);

      String idString = String.format("AddDeletePanel(%d)", parentSubFormContainer.getSubFormIndex());
      setIDString(idString);
      setFevClerk(new FevSubFormAddDeletePanelClerk(this));
   }

   /** Get the parent FevSubformContainer object
    *
    * @return The parent FevSubformContainer object.
    */
   private FevSubFormContainer getSubFormContainer() {
      FevClerkedPanel clerkedPanel = this.getFevGDIParent();

      if (!(clerkedPanel instanceof FevSubFormContainer)) {
         Log.fatal("Expecting FevSubFormContainer. Found: %s", clerkedPanel.getClassName());
      }

      return (FevSubFormContainer) clerkedPanel;
   }

   /**
    * @return The value of subFormIndex. This is the base 0 position in the the list of SubForms.
    */
   private int getSubFormIndex() {
      return getSubFormContainer().getSubFormIndex();
   }

   /** Get the FevSubFormContainerTower that owns this object.
    *
    * @return a Reference to the FevSubFormContainerTower, that owns this object.
    */
   private FevSubFormContainerTower getSubFormContainerTower() {
      return getSubFormContainer().getParentSubFormContainerTower();
   }

   /**
    * @return true if the top level form holding the list is a new form
    */
   private boolean isNewForm() {
      // get the form having the list
      return getSubFormContainerTower().getListField().getTopLevelParentForm().isNewForm();
   }

   /**
    * @return true if the associated DataEntrySubForm has been marked as voided
    */
   private boolean isSubFormVoided() {
      return getSubFormContainer().isSubFormVoided();
   }

   /**
    * @return true if the associated DataEntrySubForm is a new sub form
    */
   private boolean isNewSubForm() {
      return getSubFormContainer().isNewSubForm();
   }

   /** Get the FevSubFormAddDeletePanelClerk with correct type.
    *
    * @return The FevSubFormAddDeletePanelClerk controlling this panel.
    */
   public FevSubFormAddDeletePanelClerk getSubFormAddDeletePanelClerk() {
      FevClerk clerk = getFevClerk();
      if (!(clerk instanceof FevSubFormAddDeletePanelClerk)) {
         Log.fatal("Expecting FevSubFormAddDeletePanelClerk. Found: %s", clerk.getClassName());
      }
      return (FevSubFormAddDeletePanelClerk) clerk;
   }

   public int sendClickEventToClerk() {
      // This sends command 30006 to this panel's own clerk and returns the clerk's status
      // unchanged.
      return getFevClerk().processEvent(new FevCommandEvent(FevEvent.COMMAND_CLICK));
   }

   /**
    * @return true if the clerk is in the collapsed state
    */
   private boolean isCollapsed() {
      // Collapsed means the clerk is in machine state 27, the same state that collapse() and
      // handleOperation() set.
      return getSubFormAddDeletePanelClerk().getCurrentMachineState() == FevClerk.STATE_COLLAPSED;
   }

   public void collapse() {
      getFevClerk().setMachineStateExplicitly(FevClerk.STATE_COLLAPSED);
   }

   public void initialize() {
      createOperationButton();
   }

   /**
    * The button sits just right of the collapsed area. For a 20 x 40 collapsed size it is placed
    * at (20, 2) with height 36. Its width comes from the button itself.
    */
   private void createOperationButton() {
      FevString buttonText = getOperationButtonText();
      FevColor buttonColor = getOperationButtonColor();

      // Each call builds a new button and replaces the reference, so the label and colour follow
      // the sub form's current status.
      operationButton = new FevTextButton(this, buttonText, buttonColor, null, getFevClerk());

      FevFont textFont = FevFont.getFormeverBoldFont().getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());
      operationButton.setTextFont(textFont);
      int width = operationButton.getWidth();
      operationButton.setVisible(false);
      operationButton.setPosition(collapsedSize.getWidth(), BORDER_STROKE_WIDTH);
      operationButton.setSize(width, collapsedSize.getHeight() - (BORDER_STROKE_WIDTH * 2));
      operationButton.setOpaque(false);
      operationButton.setButtonID(FevSubFormAddDeletePanel.BUTTON_ID_OPERATION);
   }

   /**
    * Voided is checked before new, so a voided sub form always offers UNVOID, a new one DELETE,
    * and any other VOID. The colour methods below use the same order.
    */
   public FevString getOperationButtonText() {
      if (this.isSubFormVoided()) {
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "buttonTextUnVoid");
      } else if (isNewSubForm()) {
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "buttonTextDelete");
      }

      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "buttonTextVoid");
   }

   public FevColor getOperationButtonColor() {
      if (this.isSubFormVoided()) {
         return FevColor.getSubFormAddDeletePanelUnvoidColor();
      }
      else if (isNewSubForm()) {
         return FevColor.getSubFormAddDeletePanelDeleteColor();
      }

      return FevColor.getSubFormAddDeletePanelVoidColor();
   }

   public FevColor getOperationButtonFontColor() {
      if (this.isSubFormVoided()) {
         return FevColor.getSubFormAddDeletePanelUnvoidFontColor();
      }
      else if (isNewSubForm()) {
         return FevColor.getSubFormAddDeletePanelDeleteFontColor();
      }

      return FevColor.getSubFormAddDeletePanelVoidFontColor();
   }

   public FevDimension getExpandedSize() {
      // The expanded width reaches the right edge of the button. For a button at x 20 that is 60
      // wide, this gives 80. The height stays as it is.
      int width = operationButton.getX() + operationButton.getWidth();
      int height = this.getHeight();

      return new FevDimension(width, height);
   }

   public void setCollapsedSize(FevDimension collapsedSize) {
      this.collapsedSize = collapsedSize;
   }

   public void setCollapsedPosition(FevPoint collapsedPosition) {
      this.collapsedPosition = collapsedPosition;
   }

   public void enterCollapsedState(int oldState) {
      // Nothing to do until the collapsed size has been set
      if (collapsedSize == null) {
         return;
      }

      // The size and position are restored from the values saved by the container, undoing the
      // expanded size.
      setSize(collapsedSize);

      setPosition(collapsedPosition);
      operationButton.setVisible(false);

      // show the voided indication for a voided sub form of an existing form
      if (!isNewForm() && isSubFormVoided()) {
         getSubFormContainer().setVoidedIndicationPanelSizeAndPosition();
         getSubFormContainer().setVoidedIndicationPanelVisibility(true);
      }

      // otherwise hide the voided indication
      else {
         getSubFormContainer().setVoidedIndicationPanelSizeAndPosition();
         getSubFormContainer().setVoidedIndicationPanelVisibility(false);
      }

      // When collapsed, the panel itself is hidden; only the voided indication may stay visible.
      setVisible(false);
      // The list panel is repainted, rather than this panel, because this panel has just been
      // hidden and resized.
      getSubFormContainer().getParentSubFormContainerTower().getListPanel().repaint();
   }

   public void enterExpandedState(int oldState) {
      // The button is rebuilt on every expand so that its label and colour reflect any void or
      // unvoid done since it was last built.
      createOperationButton();
      setVisible(true);
      operationButton.setVisible(true);
      // The size must be set after the button exists, because getExpandedSize reads the button's
      // position and width.
      setSize(getExpandedSize());

      // show the voided indication for a voided sub form of an existing form
      if (!isNewForm() && isSubFormVoided()) {
         getSubFormContainer().setVoidedIndicationPanelSizeAndPosition();
         getSubFormContainer().setVoidedIndicationPanelVisibility(true);
      }

      // otherwise hide the voided indication
      else {
         getSubFormContainer().setVoidedIndicationPanelSizeAndPosition();
         getSubFormContainer().setVoidedIndicationPanelVisibility(false);
      }

      getSubFormContainer().getParentSubFormContainerTower().getListPanel().repaint();
   }

   public int handleButtonPress(int buttonID) {
      switch (buttonID) {
         case BUTTON_ID_OPERATION:
            return handleOperation();

         default:
            // Only BUTTON_ID_OPERATION is expected here. Any other id is logged as fatal and gives
            // -1.
            Log.fatal("Unknown button id : %d", buttonID);
            return -1;
      }
   }

   private int handleOperation() {
      getSubFormContainerTower().getParentViewPort().getListPanel();

      // a voided sub form is unvoided, any other is deleted or voided
      if (this.isSubFormVoided()) {
         getSubFormContainerTower().unVoidSubForm(getSubFormIndex());
      } else {
         getSubFormContainerTower().deleteOrVoidSubForm(getSubFormIndex());
      }

      if (getFevClerk() != null) {
         // After the operation the panel goes back to state 27, which isCollapsed() tests for.
         getFevClerk().setMachineStateExplicitly(FevClerk.STATE_COLLAPSED, true);
      }

      return 0;   // indicating SUCCESS
   }

   @Override
   protected void paintFevPanel(FevG2D g2) {
      // Draw a simple X to indicate collapsed state
      if (isCollapsed()) {
         // The X spans from a quarter to half of the panel in each direction. For a 20 x 40 panel
         // it runs from (5, 10) to (10, 20).
         int x1 = getWidth() / 4;
         int y1 = getHeight() / 4;
         int x2 = getWidth() / 2;
         int y2 = getHeight() / 2;
         FevStroke borderStroke = new FevStroke(1.0F, FevColor.getMasterFormPageHeaderFontColor());

         g2.drawLine(borderStroke, x1, y1, x2, y2);
         g2.drawLine(borderStroke, x1, y2, x2, y1);
      }
   }

   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }

   public static String getMessageLayoutID() {
      return "SubFormAddDeletePanelMessages";
   }

}
