package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevListFieldEditState;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelViewPortClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevSubFormContainerTowerClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

/** View port used to display subelements of a List.
 *
 * ListField: The FevField object whose data is being displayed in this Form.(contains the data and the Ancillary data)
 * ListFieldEditState: The FevFieldEditState attached to the FevField (FevDataModel).
 * ListPanel: The Panel that displays the data in the FevField using a collection of the data's constituent FevFields.
 */
public class FevListPanelViewPort extends FevLayoutClerkedPanel {

   /**
    * The tower holds the sub form containers shown in this view port. It is created once in the
    * constructor and is never replaced.
    */
   private FevSubFormContainerTower subFormContainerTower;

   /** Constructor
    *
    * @param parentListPanel The FevListPanel that owns this view port
    */
   public FevListPanelViewPort(FevListPanel parentListPanel){
      super(parentListPanel);
      setFevClerk(new FevListPanelViewPortClerk(this));
      setIDString("ListPanelViewPort");

      // A Child of the View port needs to add itself as a managed clerked sub-panel
      parentListPanel.addManagedClerkedSubPanel(this);

      // The tower must exist before the size is worked out, because the container size is read
      // from the tower's member sub form panel size.
      this.subFormContainerTower = new FevSubFormContainerTower(this);
      FevDimension subFormContainerSize = FevSubFormContainer.getSubFormContainerSize(subFormContainerTower);
      FevListFieldAncillaryData listFieldAncillaryData = getListFieldAncillaryData();
      int numberVisibleContainers = listFieldAncillaryData.getNumberVisibleMembers();
      int width = subFormContainerSize.getWidth();
      // The view port is exactly as tall as the visible containers stacked. For example,
      // containers 200 wide and 30 high with 5 visible members give a 200 x 150 view port.
      int height = subFormContainerSize.getHeight() * numberVisibleContainers;
      this.setSize(new FevDimension(width, height));

      // The first visible item is set to 0 before the containers are laid out, so the list starts
      // at its first member.
      this.subFormContainerTower.setFirstVisibleListItemInListEditState(0);
      subFormContainerTower.layoutSubFormContainers();
      subFormContainerTower.setVisible(true);
   }

   public void layoutSubFormContainers() {
      subFormContainerTower.layoutSubFormContainers();
   }

   public FevListPanel getListPanel() {
      FevClerkedPanel parent = this.getFevGDIParent();
      // The view port works only inside a FevListPanel. Every list field, edit state and page size
      // lookup here goes through this parent.
      if (!(parent instanceof FevListPanel)){
         Log.fatal("Expecting FevListPanel. Found %s.", parent.getClassName());
      }
      return (FevListPanel) parent;
   }

   public FevListField getListField() {
      return getListPanel().getListField();
   }

   /** Get the Ancillary Data object for this field.
    *
    * @return The Ancillary Data object for the ListField associated with this panel
    */
   public FevListFieldAncillaryData getListFieldAncillaryData() {
      return getListField().getListFieldAncillaryData();
   }

   /** Get the ListField Edit State
    *
    * @return The FevListFieldEditState for the list field associated with this panel
    */
   private FevListFieldEditState getListFieldEditState(){
      FevFieldEditState fieldEditState = getListField().getFieldEditState();
      if (!(fieldEditState instanceof FevListFieldEditState)){
         Log.fatal("Expecting FevListFieldEditState. Found: %s", fieldEditState.getClassName());
      }
      return (FevListFieldEditState) fieldEditState;
   }

   public void enterDisplayState(int oldState) {
   }

   /**
    * Data entry states are passed on to the tower's clerk, which holds the containers.
    */
   public void enterDataEntryState(int oldState) {
      subFormContainerTower.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
   }

   public void enterDataEntryNoFocusState(int oldState) {
      subFormContainerTower.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
   }

   public FevSubFormContainerTowerClerk getSubFormContainerTowerClerk() {
      FevClerk clerk = this.subFormContainerTower.getFevClerk();
      if (!(clerk instanceof FevSubFormContainerTowerClerk)) {
         Log.fatal("Expecting FevSubFormContainerTowerClerk. Found: %s", clerk.getClassName());
      }
      return (FevSubFormContainerTowerClerk)clerk;
   }

   public FevSubFormContainerTower getSubFormContainerTower() {
      return subFormContainerTower;
   }

   public void moveDown(int downStepCount) {
      subFormContainerTower.moveDown(downStepCount);
   }

   public void moveUp(int upStepCount) {
      subFormContainerTower.moveUp(upStepCount);
   }

   public void moveDownOnePage() {
      // A page is the number of visible members, so one page step moves by a full view port of
      // containers.
      int pageSize = getListPanel().getListFieldAncillaryData().getNumberVisibleMembers();
      moveDown(pageSize);
   }

   public void moveUpOnePage() {
      int pageSize = getListPanel().getListFieldAncillaryData().getNumberVisibleMembers();
      moveUp(pageSize);
   }

   public int getFirstVisibleListItemFormListEditState() {
      return this.getListFieldEditState().getFirstVisibleListItem();
   }

   public void setFirstVisibleListItemInListEditState(int index) {
      FevListFieldEditState listFieldEditState = getListFieldEditState();
      // setFirstVisibleListItem returns an edit state. The returned object, not the one read
      // above, is what gets stored back into the list field, so the new first item is kept.
      listFieldEditState = listFieldEditState.setFirstVisibleListItem(index);
      getListField().storeFieldEditState(listFieldEditState);
   }
}
