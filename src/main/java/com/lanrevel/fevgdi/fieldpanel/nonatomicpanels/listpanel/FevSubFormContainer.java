package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevSubFormContainerClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevDataEntrySubFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.util.Log;

/** A SubFormContainer exists at the line level of a List.
 *
 * It holds the data entry sub form panel of one list member together with
 * its add/delete panel and its voided indicator panel.
 */
public class FevSubFormContainer extends FevLayoutClerkedPanel {

   /**
    * This is created in assignDataEntrySubFormPanel, so the voided indication methods need that
    * call to have run first.
    */
   private FevVoidedIndicatorPanel voidedIndicationPanel;
   private FevSubFormAddDeletePanel addDeletePanel;

   /**
    * This is null for the container holding the target sub form to be added.
    */
   private FevDataEntrySubFormPanel dataEntrySubFormPanel;
   private int subFormIndex;

   /** Get the size this SubFormContainer instance will display at for the
    * given sub form panel size.
    *
    * @return The nominal (internally configured) size
    */
   public static FevDimension getSubFormContainerSize(FevDimension subFormPanelSize) {
      // The container size equals the sub form panel size; no border or margin is added.
      return subFormPanelSize;
   }

   /** Get the size this SubFormContainer instance will display at by examining the
    * member sub form panel size of the tower.
    *
    * @return The nominal (internally configured) size
    */
   public static FevDimension getSubFormContainerSize(FevSubFormContainerTower subFormContainerTower) {
      FevDimension subFormPanelSize = subFormContainerTower.getMemberSubFormPanelSize();
      return getSubFormContainerSize(subFormPanelSize);
   }

   /** Constructor
    *
    * @param subFormContainerTower The parent tower managing this instance
    */
   public FevSubFormContainer(FevSubFormContainerTower subFormContainerTower) {
      super(subFormContainerTower);
      setFevClerk(new FevSubFormContainerClerk(this));
   }

   /** Add a data entry sub form panel and show it.
    * @param dataEntrySubFormPanel The panel to assign to this container.  It will display inside the container
    * @param subFormIndex The sequence position of this container in the set of valid subforms.
    */
   public void assignDataEntrySubFormPanel(FevDataEntrySubFormPanel dataEntrySubFormPanel, int subFormIndex) {
      this.dataEntrySubFormPanel = dataEntrySubFormPanel;
      this.subFormIndex = subFormIndex;

      String idString = String.format("SubFormContainer(%d)", subFormIndex);
      setIDString(idString);

      // This stays false for the add target, which has no sub form to read.
      boolean isVoided = false;

     // FOR NON-NULL FORMS
      if (dataEntrySubFormPanel != null) {
         addManagedClerkedSubPanel(dataEntrySubFormPanel);
         dataEntrySubFormPanel.setPosition(new FevPoint(0, 0));

         isVoided = dataEntrySubFormPanel.getDataEntrySubForm().isSubFormVoided();
         boolean isInCopyMode = dataEntrySubFormPanel.getDataEntrySubForm().isInCopyOfTopLevelForm();

         // A voided sub form in a copy of the top level form gets NO_CLICK, while other voided
         // ones may be unvoided. Any sub form that is not voided gets CLICK_TO_DELETE.
         if (isVoided) {
            if (isInCopyMode) {
               setUpAddDeletePanel(FevSubFormAddDeletePanel.NO_CLICK);
            } else {
               setUpAddDeletePanel(FevSubFormAddDeletePanel.CLICK_TO_UNDELETE);
            }
         } else {
            setUpAddDeletePanel(FevSubFormAddDeletePanel.CLICK_TO_DELETE);
         }

      } else {
         // THIS IS FOR THE TARGET SUB FORM TO BE ADDED
         setUpAddDeletePanel(FevSubFormAddDeletePanel.CLICK_TO_ADD);
      }

      // create the status indicator (initially hidden, positioned & sized appropriately)
      voidedIndicationPanel = new FevVoidedIndicatorPanel(this);
      voidedIndicationPanel.setOpaque(false);
      voidedIndicationPanel.setVisible(false);
      addSubPanel(voidedIndicationPanel);
      // This must follow the indicator's creation. It uses the container's current width and
      // height.
      setVoidedIndicationPanelSizeAndPosition();

      // Start with the add/delete panel collapsed
      addDeletePanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_COLLAPSED, true);
   }

   @Override
   public void makeAllSubPanelsVisible() {
      // subPanels can be null when nothing has been added yet.
      if (subPanels != null) {
         for (FevPanel subPanel : subPanels) {
            // The voided indicator and the add/delete panel are skipped because their visibility
            // follows the voided state and the collapsed or expanded state.
            if (!(subPanel instanceof FevVoidedIndicatorPanel) &&
                !(subPanel instanceof FevSubFormAddDeletePanel) &&
                true) {
               // Make this subPanel visible.
               subPanel.setVisible(true);

               // If this subPanel doesn't take totally control of subPanel visibility
               // Them make all it's subPanels visible now.
               if (!subPanel.isTotallyControllingOfSubPanelVisibility()) {
                  subPanel.makeAllSubPanelsVisible();
               }
            }
         }
      }
   }

   public void setVoidedIndicationPanelSizeAndPosition() {
      int containerWidth = getWidth();
      int containerHeight = getHeight();
      // The indicator covers the middle half of the container's width and its full height. For a
      // 400 x 30 container it is placed at (100, 0) with size 200 x 30.
      voidedIndicationPanel.setPosition(containerWidth / 4, 0);
      voidedIndicationPanel.setSize(containerWidth / 2, containerHeight);
   }

   public void setVoidedIndicationPanelVisibility(boolean isVisible) {
      voidedIndicationPanel.setVisible(isVisible);
   }

   public void setAddDeletePanelVisibility(boolean isVisible) {
      addDeletePanel.setVisible(isVisible);
   }

   public boolean isSubFormVoided() {
      // These read through the sub form panel, so they require a container that holds one.
      return dataEntrySubFormPanel.getDataEntrySubForm().isSubFormVoided();
   }

   public boolean isNewSubForm() {
      return dataEntrySubFormPanel.getDataEntrySubForm().isNewSubForm();
   }

   public void setSubFormIndex(int subFormIndex) {
      this.subFormIndex = subFormIndex;
   }

   public FevSubFormContainerTower getParentSubFormContainerTower() {
      FevClerkedPanel clerkedPanel = getFevGDIParent();

      if (!(clerkedPanel instanceof FevSubFormContainerTower)) {
         Log.fatal("Expecting FevSubFormContainerTower. Found: %s", clerkedPanel.getClassName());
      }

      return (FevSubFormContainerTower) clerkedPanel;
   }

   /** Get the size of this FevSubFormContainer within its FevSubFormContainerTower parent.
   *
   * @return The FevDimension of this panel within its parent
   */
   @Override
   public FevDimension getSize() {
      // The size is derived from the tower on every call, never stored, so all containers in a
      // tower report the same size.
      FevSubFormContainerTower parent = getParentSubFormContainerTower();
      return getSubFormContainerSize(parent);
   }

   /** The size of this panel cannot be set explicitly; calling this logs a fatal error.
    *
    * @return null
    */
   public FevDimension setSize() {
      Log.fatal("FevSubFormContainer cannot have size set explicitly");
      return null;
   }

   public int getSubFormIndex() {
      return subFormIndex;
   }

   public FevDataEntrySubFormPanel getDataEntrySubFormPanel() {
      return this.dataEntrySubFormPanel;
   }

   public FevDataEntrySubFormPanelClerk getDataEntrySubFormPanelClerk() {
      FevClerk clerk = this.getDataEntrySubFormPanel().getFevClerk();
      if (!(clerk instanceof FevDataEntrySubFormPanelClerk)) {
         Log.fatal("Expecting FevDataEntrySubFormPanelClerk. Found: %s", clerk.getClassName());
      }
      return (FevDataEntrySubFormPanelClerk)clerk;
   }

   public FevSubFormAddDeletePanel getAddDeletePanel() {
      return addDeletePanel;
   }

   public void enterDisplayState(int oldState) {
   }

   public void enterDataEntryState(int oldState) {
      // This forwards only when a sub form panel is present; the add target container has none.
      if (this.dataEntrySubFormPanel != null) {
         dataEntrySubFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
      }
   }

   public void enterDataEntryNoFocusState(int oldState) {
      if (this.dataEntrySubFormPanel != null) {
         dataEntrySubFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
      }
   }

   private void setUpAddDeletePanel(int clickAction) {
      addDeletePanel = new FevSubFormAddDeletePanel(this, clickAction);

      // give the add delete panel an initial size and its collapsed size and position
      FevDimension addDeletePanelSize = new FevDimension(FevSubFormAddDeletePanel.ADD_DELETE_PANEL_WIDTH, FevSubFormAddDeletePanel.ADD_DELETE_PANEL_HEIGHT);
      addDeletePanel.setSize(addDeletePanelSize.resize(-4, 0));
      // The collapsed size and position must be set before initialize(), which places the
      // operation button from the collapsed size.
      addDeletePanel.setCollapsedSize(addDeletePanelSize);

      // Place the add/delete panel just inside the parent sub-form container panel (that display a single sub-form)
      FevPoint addDeletePanelPosition = new FevPoint(0, 2);
      // The same point serves as both the current and the collapsed position: the left edge, 2
      // pixels below the top.
      addDeletePanel.setPosition(addDeletePanelPosition);
      addDeletePanel.setCollapsedPosition(addDeletePanelPosition);
      addDeletePanel.setOpaque(true);
      addDeletePanel.setBackgroundColor(FevColor.getMasterFormPageHeaderColor());
      addDeletePanel.initialize();

      // A Child of the container needs to add itself as a managed clerked sub-panel
      addManagedClerkedSubPanel(addDeletePanel);
      // The panel is hidden until expanded, and makeAllSubPanelsVisible does not reveal it.
      addDeletePanel.setVisible(false);
   }

   public boolean isPointInAddDeletePanel(FevPoint point) {
      return addDeletePanel.getPanelRectangle().contains(point);
   }

   /** The container itself draws nothing.
    *
    * @param g2 The FevG2D instance that can be used for displaying the graphics needed for this component
    */
   @Override
   protected void paintFevPanel(FevG2D g2) {
   }

}
