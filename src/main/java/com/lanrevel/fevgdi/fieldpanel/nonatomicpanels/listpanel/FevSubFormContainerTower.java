package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel;

import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevListFieldEditState;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFormRefDataComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevSubFormContainerClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevSubFormContainerTowerClerk;
import com.lanrevel.fevgdi.clerk.selection.FevSelectionListPageClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Holds one FevSubFormContainer per member of the list field, kept in the same order as the list.
 * The containers are stacked vertically, and only a window of getNumberVisibleMembers() containers
 * is shown, starting at the first visible item stored in the list field's edit state.
 */
public class
FevSubFormContainerTower
    extends FevLayoutClerkedPanel
{
    //this primarily a container panel for subform containers
    private ArrayList<FevSubFormContainer> subFormContainers;

    public
    FevSubFormContainerTower(FevListPanelViewPort parentListPanelViewPort)
    {
        super(parentListPanelViewPort);
        subFormContainers = new ArrayList<>();

        setIDString("SubFormContainerTower");

        // The clerk is set before the tower registers with the view port, so the tower already has
        // its own clerk when it is managed.
        setFevClerk(new FevSubFormContainerTowerClerk(this));

        parentListPanelViewPort.addManagedClerkedSubPanel(this);

        FevDimension subFormContainerSize =
                FevSubFormContainer.getSubFormContainerSize(this);

        // getListField resolves through getFevGDIParent, so it relies on the parent wiring done by
        // the steps above.
        FevListField listField = getListField();
        // The first size leaves room for one more container than there are members. For example, 3
        // members and a container height of 40 give 160. layoutSubFormContainers later resizes the
        // tower to the visible count.
        int numberContainers = listField.size() + 1;

        int width = subFormContainerSize.getWidth();
        int height = subFormContainerSize.getHeight() * numberContainers;

        setSize(new FevDimension(width, height));

        //add the exiting subforms
        for(int subFormIndex =0; subFormIndex < listField.size(); subFormIndex++)
        {
            // Each existing member gets its panel and container in list order. The index passed
            // always equals the current container count, which is what addSubFormPanel accepts.
            FevDataEntrySubForm subForm = listField.get(subFormIndex);
            subForm.createDataEntrySubFormPanel(this);
            FevDataEntrySubFormPanel dataEntrySubFormPanel =
                    subForm.getDataEntrySubFormPanel();

            addSubFormPanel(dataEntrySubFormPanel, subFormIndex);
        }

    }



    public FevListPanelViewPort
    getParentViewPort()
    {
        FevClerkedPanel parent = getFevGDIParent();

        if(!(parent instanceof FevListPanelViewPort))
        {
            Log.fatal("Expecting FevListPanelViewPort. Found %s.",
                    parent.getClassName());
        }

        return (FevListPanelViewPort)parent;
    }

    public FevListPanel
    getListPanel()
    {
        return getParentViewPort().getListPanel();
    }

    public FevListField
    getListField()
    {
        return getListPanel().getListField();
    }

    public FevListFieldAncillaryData
    getListFieldAncillaryData()
    {
        return getListField().getListFieldAncillaryData();
    }

    public FevSubFormContainerTowerClerk
    getSubFormContainerTowerClerk()
    {
        FevClerk clerk = getFevClerk();

        if(!(clerk instanceof FevSubFormContainerTowerClerk))
        {
            Log.fatal("Expecting FevSubFormContainerTowerClerk. Found: %s",
                    clerk.getClassName());
        }

        return (FevSubFormContainerTowerClerk)clerk;
    }

    public ArrayList<FevDataEntrySubFormPanel>
    getDataEntrySubFormPanels()
    {
        ArrayList<FevDataEntrySubFormPanel> dataEntrySubFormPanels =
                new ArrayList<>();

        for(FevSubFormContainer subFormContainer: subFormContainers)
        {
            dataEntrySubFormPanels.add(subFormContainer.getDataEntrySubFormPanel());
        }

        return dataEntrySubFormPanels;
    }

    public FevSubFormContainer
    getSubFormContainer(int memberIndex)
    {
        return subFormContainers.get(memberIndex);
    }

    private FevListFieldEditState
    getListFieldEditState()
    {
        FevFieldEditState fieldEditState =
                getListField().getFieldEditState();

        if(!(fieldEditState instanceof FevListFieldEditState))
        {
            Log.fatal("Expecting FevListFieldEditState. Found: %s",
                    fieldEditState.getClassName());
        }

        return (FevListFieldEditState)fieldEditState;
    }

    public int
    getFirstVisibleListItemFromListEditState()
    {
        return getListFieldEditState().getFirstVisibleListItem();
    }

    public void
    setFirstVisibleListItemInListEditState(int firstVisibleListItem)
    {
        FevListFieldEditState listFieldEditState = getListFieldEditState();
        // The setter returns the state to keep, and that returned state is stored back on the list
        // field so that later getListFieldEditState calls see it.
        listFieldEditState = listFieldEditState.setFirstVisibleListItem(firstVisibleListItem);
        getListField().storeFieldEditState(listFieldEditState);
    }

    public int
    getCurrentlySelectedListItem()
    {
        return getListFieldEditState().getCurrentlySelectedListItem();
    }

    public void
    setCurrentlySelectedListItem(int currentlySelectedListItem)
    {
        FevListFieldEditState listFieldEditState = getListFieldEditState();
        listFieldEditState = listFieldEditState.setCurrentlySelectedListItem(currentlySelectedListItem);
        getListField().storeFieldEditState(listFieldEditState);
    }


    public void
    setAllSubContainerClerksToDataEntryNoFocus()
    {
        //Set all sub loops into the data entry no focus state (13)
        for(FevSubFormContainer subFormContainer: subFormContainers)
        {
            subFormContainer.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
        }
    }

    public FevSubFormContainerClerk
    getClerkOfSubFormContainer(int subFormContainerIndex)
    {
        // The valid range is [0, size). The message prints size as its upper bound.
        if((subFormContainerIndex < 0) ||
                (subFormContainerIndex >= subFormContainers.size()))
        {
            Log.fatal("Sub form container index (%d) out of range [0,%d]",
                    subFormContainerIndex, subFormContainers.size());
        }
        FevSubFormContainer subFormContainer = subFormContainers.get(subFormContainerIndex);
        FevClerk clerk = subFormContainer.getFevClerk();

        if (!(clerk instanceof FevSubFormContainerClerk))
        {
            Log.fatal("Expecting FevSubFormContainerClerk. Found: %s", clerk.getClassName());
        }

        return (FevSubFormContainerClerk)clerk;
    }

    public FevDimension
    getMemberSubFormPanelSize()
    {
        return getListPanel().getMemberSubFormPanelSize();
    }

    /**
     * subFormIndex may be anywhere in [0, size], but the container is always appended at the end.
     * The index is only handed to the container. Callers here pass the current size, so list
     * position and index agree.
     */
    public void
    addSubFormPanel(FevDataEntrySubFormPanel subFormPanel,
                    int               subFormIndex)
    {
        if(subFormPanel == null)
        {
            Log.fatal("Cannot add a null sub form panel to the sub form container tower");
        }
        if((subFormIndex < 0) ||
                (subFormIndex > subFormContainers.size()))
        {
            Log.fatal("Index (%d) to add sub form panel to tower outside the range [0,%d]",
                    subFormIndex, subFormContainers.size());
        }

        FevSubFormContainer subFormContainer =
                new FevSubFormContainer(this);

        addManagedClerkedSubPanel(subFormContainer);

        subFormContainer.assignDataEntrySubFormPanel(subFormPanel,
                subFormIndex);

        subFormContainers.add(subFormContainers.size(), subFormContainer);
    }

    public int
    size()
    {
        return subFormContainers.size();
    }


    public void
    enterDataEntryState(int previousState)
    {
        //put every sub form container into the data entry state (12)
        for(FevSubFormContainer subFormContainer : subFormContainers)
        {
            subFormContainer.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
        }
    }

    public void
    enterDataEntryNoFocusState(int previousState)
    {
        //put every sub form container into the data entry no focus state (13)
        for(FevSubFormContainer subFormContainer : subFormContainers)
        {
            subFormContainer.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
        }
    }

     //------------------------------------------------------------------
    //----------------------Deal with sub form changes------------------
    //--------and other things that require the screen to be refreshed----
    //------------------------------------------------------------------


    public int
    appendSubForm(int subFormIndex)
    {
        // Members can only be appended, so the index must equal the current member count.
        if(getListField().size() != subFormIndex)
        {
            Log.fatal("Expecting add sub form to be indexed by %d. Found: %d",
                    getListField().size(), subFormIndex);
        }

        FevDataEntrySubForm memberSubForm = getListField().getNewMember();
        // Being marked as new means a later deleteOrVoidSubForm removes this member outright
        // instead of voiding it.
        memberSubForm.setNewSubForm(true);

        //Create a new sub form panel and add it to the sub form loop tower
        memberSubForm.createDataEntrySubFormPanel(this);
        FevDataEntrySubFormPanel dataEntrySubFormPanel =
                memberSubForm.getDataEntrySubFormPanel();

        //add the set form panel to the tower
        addSubFormPanel(dataEntrySubFormPanel, subFormIndex);

        // onStart runs only after the member's panel is already in the tower.
        memberSubForm.onStart();

        //Make certain that the existing selected indicies and start of display
        //can be drawn.
        determineFirstVisibleListItem(subFormContainers.size() - 1);

        // Layout reads the first visible item, so it must follow the edit state update above.
        // Focus then goes to the newly selected last member.
        layoutSubFormContainers();
        giveFocusToSelectedSubFormContainer();

        getParentViewPort().getListPanel().repaint();
        return 0;
    }

    public int
    deleteOrVoidSubForm(int subFormIndex)
    {
        // An empty list returns -1 and changes nothing. Otherwise subFormIndex is expected to be a
        // valid member index.
        if(getListField().size() == 0)
        {
            return -1;
        }
        //get the subform in field we are voiding or deleting.
        FevDataEntrySubForm subForm = getListField().get(subFormIndex);

        //close any associated selection pages
        ArrayList<FevFormRef> unvoidedFormRefs = subForm.getUnvoidedFormRefs();
        // Every open reference selection page on this member is closed before it is removed or
        // voided. Each form ref's data component and clerk are cast to the form ref types, so any
        // other type throws ClassCastException.
        for(FevFormRef formRef: unvoidedFormRefs)
        {
            //get the data component of the transaction ref
            FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef =
                    (FevAtomicFieldPanelDataComponentFormRef) formRef.getAtomicFieldPanel().getAtomicFieldPanelDataComponent();

            //get data component clerk for transaction ref
            FevFormRefDataComponentClerk fevFormRefDataComponentClerk =
                    (FevFormRefDataComponentClerk) atomicFieldPanelDataComponentFormRef.getFevClerk();

            //Get the selection page of the transaction ref's data component
            FevSelectionListPage referencedTransactionSelectionPage =
                    fevFormRefDataComponentClerk.getReferenceSelectionPage();
            if (referencedTransactionSelectionPage != null)
            {
                //The transaction reference selection page is no longer doing the selecting.
                FevSelectionListPageClerk transactionReferenceSelectionClerk =
                        (FevSelectionListPageClerk) referencedTransactionSelectionPage.getFevClerk();

                //Despose of the selection list page
                transactionReferenceSelectionClerk.closeSelectionListPage();

                //We are no longer selectig the reference in the transaction ref components
                atomicFieldPanelDataComponentFormRef.setDisplayingReferenceSelectionList(
                        false);
            }
        }

        //If sub form is new, it is completely deleted.
        //If sub form is not new, it is voided.
        boolean newForm = getListField().getTopLevelParentForm().isNewForm();

        // A member is removed outright when the top form is new or the member itself is new.
        // Otherwise it stays in the list, voided, with its VOID indicator shown. In every case it
        // is flagged voided and its procedures run before any removal, so the procedures still see
        // it in the list.
        if(newForm)
        {
            subForm.setSubFormVoided(true);
            //get all the procedures that need to be serviced.
            triggerOnChangeProcedures(subForm);
            deleteSubForm(subFormIndex);
        }
        else
        {
            //Top level parent form is not new. Check sub form is new
            boolean newSubForm = subForm.isNewSubForm();
            if(newSubForm)
            {
                //completely delete sub form
                subForm.setSubFormVoided(true);
                triggerOnChangeProcedures(subForm);
                deleteSubForm(subFormIndex);
            }
            else
            {
                //void sub form and associated fields
                subForm.setSubFormVoided(true);
                triggerOnChangeProcedures(subForm);

                FevSubFormContainerTower tower =
                        getParentViewPort().getSubFormContainerTower();

                // The container index equals the member index because containers are kept in list
                // order.
                FevSubFormContainer subFormContainer =
                        tower.subFormContainers.get(subFormIndex);

                //make the voided indicator panel as visible
                subFormContainer.setVoidedIndicationPanelVisibility(true);

                //invalidate the background in the list panel
                getListField().getListPanel().invalidateAllOffScreenBuffers();

            }
        }

        // This runs for both deletion and voiding, so the layout and focus reflect the new
        // selection or the shown indicator.
        layoutSubFormContainers();
        giveFocusToSelectedSubFormContainer();

        getParentViewPort().invalidateAllOffScreenBuffers();
        getParentViewPort().repaint();
        return 0;
    }
    /**
     * An index outside [0, size) returns -1 with no change.
     */
    public int unVoidSubForm(int subFormIndex)
    {
        //Cannot unvoid a sub form outside the list
        if((subFormIndex < 0) || (subFormIndex >= getListField().size()))
        {   //It is a blank to the user
            return -1;
        }

        //unvoid sub form and associated fields
        getListField().get(subFormIndex).setSubFormVoided(false);

        // The voided flag is cleared before the procedures run, so they see the member as
        // unvoided.
        FevDataEntrySubForm subForm = getListField().get(subFormIndex);

        triggerOnChangeProcedures(subForm); //trigger on change of fields that are
                                        // now unvoided

        FevSubFormContainerTower tower =
                getParentViewPort().getSubFormContainerTower();

        FevSubFormContainer subFormContainer =
                tower.subFormContainers.get(subFormIndex);

        //make the voided indicator panel as not visible
        subFormContainer.setVoidedIndicationPanelVisibility(false);

        giveFocusToSelectedSubFormContainer();

        layoutSubFormContainers();
        getParentViewPort().repaint();
        return 0;

    }

    private void
    triggerOnChangeProcedures(FevDataEntrySubForm dataEntrySubForm)
    {
        //executed all fields on change procedures
        dataEntrySubForm.executeAllFieldProcedures((byte) 3);

        dataEntrySubForm.getContainingDataEntryTopFormForm().getDataEntryFormPanel().repaint();
    }

    private void
    triggerOnChangeProcedures(FevDataEntrySubForm dataEntrySubForm,
                              FevExecutionContext        executionContext)
    {
        //executed all fields on change procedures with executioncontex
        dataEntrySubForm.executeAllFieldProcedures((byte) 3, executionContext);

        dataEntrySubForm.getContainingDataEntryTopFormForm().getDataEntryFormPanel().repaint();

    }

    /**
     * Removes the member and its container at the same index, which keeps the list field and the
     * container list aligned. The container is disposed before it leaves the list.
     */
    private void
    deleteSubForm(int subFormIndex)
    {
        //remove the subform from the list field
        getListField().remove(subFormIndex);

        //dispose of the sub form container
        subFormContainers.get(subFormIndex).dispose();
        subFormContainers.remove(subFormIndex);

        // -1 means nothing is selected. giveFocusToSelectedSubFormContainer skips focus for it.
        if(subFormContainers.size() == 0)
        {   //The last sub form was just deleted set the selection to none
            setFirstVisibleListItemInListEditState(-1);
            setCurrentlySelectedListItem(-1);
        }
        else
        {   //ensure remaining sub forms are numbererd in order.
            // The remaining containers are renumbered so each index matches its list position
            // again.
            for(int index = 0; index < subFormContainers.size(); index++)
            {
                FevSubFormContainer subFormContainer = subFormContainers.get(index);
                subFormContainer.setSubFormIndex(index);
            }

            int selectedSubFormIndex;
            // The selection stays at the same index, which now holds the next member, unless the
            // last member was deleted. For example, deleting index 3 of 4 selects 2, and deleting
            // index 1 of 4 selects 1.
            if(subFormIndex >= subFormContainers.size())
            {
                selectedSubFormIndex = subFormIndex - 1;
            }
            else
            {
                selectedSubFormIndex = subFormIndex;
            }

            //update the list fielld edit state

            setCurrentlySelectedListItem(selectedSubFormIndex);

            determineFirstVisibleListItem(selectedSubFormIndex);

        }

    }

    public int
    nextSubForm()
    {
        return moveDown(1);
    }

    public int
    previousSubForm()
    {
        return moveUp(1);
    }

    /**
     * On an empty list this appends a first member and selects it. Otherwise the selection moves
     * down and is clamped to the last index. For example, 5 containers, selection 3 and a move of
     * 4 give 7, clamped to 4. A selection of -1 moved by 1 becomes 0.
     */
    public int
    moveDown(int numberOfSubForms)
    {
        int selectedIndex;

        if(subFormContainers.size() == 0)
        {
            //create a sub form panel.
            appendSubForm(0);
            selectedIndex = 0;
        }
        else
        {
            selectedIndex =
                    getListField().getListFieldEditState().getCurrentlySelectedListItem();
            selectedIndex += numberOfSubForms;

            if(selectedIndex > (subFormContainers.size() - 1))
            {
                selectedIndex = subFormContainers.size() - 1;
            }
        }

        // The order matters: selection, then scrolling, then focus, then layout, because layout
        // uses the first visible item that ensureSelectedListItemIsVisible may change.
        setCurrentlySelectedListItem(selectedIndex);

        ensureSelectedListItemIsVisible();

        giveFocusToSelectedSubFormContainer();

        layoutSubFormContainers();

        return 0;
    }

    /**
     * This mirrors moveDown, but clamps at 0.
     */
    public int
    moveUp(int numberOfSubForms)
    {
        int selectedIndex;

        if(subFormContainers.size() == 0)
        {
            //create a sub form panel.
            appendSubForm(0);
            selectedIndex = 0;
        }
        else
        {
            selectedIndex =
                    getListField().getListFieldEditState().getCurrentlySelectedListItem();
            selectedIndex -= numberOfSubForms;

            if(selectedIndex < 0)
            {
                selectedIndex = 0;
            }
        }

        setCurrentlySelectedListItem(selectedIndex);

        ensureSelectedListItemIsVisible();

        giveFocusToSelectedSubFormContainer();

        layoutSubFormContainers();

        return 0;

    }

    /**
     * Picks the first visible item so the given item shows, and selects that item. For example,
     * with 10 members and 4 visible: item 2 has 7 items after it, so it becomes first. Item 8 has
     * 1 after it, so first is 6 and the window fills to the bottom (6 to 9). With 3 members and 4
     * visible, first is 0.
     */
    private void
    determineFirstVisibleListItem(int listItemThatMustBeVisible)
    {
        int numberSubFormContainers = getListField().size();
        int numberVisibleMembers = getListFieldAncillaryData().getNumberVisibleMembers();

        int numberSubFormContainersAfterListItemThatMusBeVisible =
                numberSubFormContainers - listItemThatMustBeVisible - 1;

        //First determine the first visible member
        int firstVisibleMember;
        //if more than the visible members below the list item must be visible
        //then make it the first visible item
        if(numberSubFormContainersAfterListItemThatMusBeVisible >= numberVisibleMembers)
        {
            firstVisibleMember = listItemThatMustBeVisible;
        }
        else if(numberVisibleMembers <= numberSubFormContainers)
        {   //Fill the display to the bottom by choosing an older item
            firstVisibleMember = numberSubFormContainers - numberVisibleMembers;
        }
        else
        {
            firstVisibleMember = 0;
        }

        //Set the first visible list item in the editstate
        setFirstVisibleListItemInListEditState(firstVisibleMember);

        //Set the list item that must be visible
        setCurrentlySelectedListItem(listItemThatMustBeVisible);
    }

    /**
     * Scrolls only when the selection is outside the window. In either direction the selected item
     * becomes the first visible item. For example, first 0 and 4 visible make 3 the last visible
     * item, so selecting 5 sets first to 5.
     */
    private void
    ensureSelectedListItemIsVisible()
    {
        int selectedIndex =
        getListField().getListFieldEditState().getCurrentlySelectedListItem();

        int firstVisibleListItem =
                getFirstVisibleListItemFromListEditState();
        int numberVisibleMembers =
                getListFieldAncillaryData().getNumberVisibleMembers();
        int lastVisibleListItem =
                (firstVisibleListItem + numberVisibleMembers) - 1;

        if(selectedIndex < (firstVisibleListItem))
        {
            //catch previousValue from selection up to the first visible
            //member
            setFirstVisibleListItemInListEditState(selectedIndex);
        }
        else
        {
            if(selectedIndex > lastVisibleListItem)
            {
                //at the end of the visible list
                setFirstVisibleListItemInListEditState(selectedIndex);
            }
            else
            {   //all required sub forms are already in view, do nothing
            }
        }
    }


    /**
     * The list panel's focus moves to the tower first. Then, if an item is selected, its container
     * enters state 12 and becomes the tower clerk's active sub clerk.
     */
    public void
    giveFocusToSelectedSubFormContainer()
    {
        getListPanel().giveFocusToSubFormContainerTower();

        int selectedIndex =  getListField().getListFieldEditState().getCurrentlySelectedListItem();

        if(selectedIndex != -1)
        {
            FevClerk subFormContainerClerk =
                    getClerkOfSubFormContainer(selectedIndex);

            //data entry state
            subFormContainerClerk.setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);

            getSubFormContainerTowerClerk().setActiveSubClerk(subFormContainerClerk);
            getSubFormContainerTowerClerk().gainingFocusDueToKeyBoardEvent();
        }
    }

    /**
     * Containers before the window or past its end are hidden. Those inside it are placed at
     * height × (index − first). For example, height 40, first 3 and index 5 give y = 80.
     */
    public void
    layoutSubFormContainers()
    {
        getListFieldAncillaryData().isShowVoids();

        //Set the position. There should be no change in a sub form container
        //tow's position within a view port.
        setPosition(0,0);

        //get the current size of each sub form loop
        FevDimension containerSize =
                FevSubFormContainer.getSubFormContainerSize(this);

        float subFormContainerHeight = containerSize.getHeight();
        int firstVisibleListItem = getFirstVisibleListItemFromListEditState();
        int numberVisibleItems = getListFieldAncillaryData().getNumberVisibleMembers();

        //Show sub form containers within the first and last visible indicies

        for(int subFormContainerIndex = 0;
            subFormContainerIndex < subFormContainers.size();
            subFormContainerIndex++)
        {
            FevSubFormContainer subFormContainer = subFormContainers.get(subFormContainerIndex);

            if(subFormContainerIndex < firstVisibleListItem)
            {   //hide the sub for container
                subFormContainer.setVisible(false);
            }
            else if(subFormContainerIndex >= firstVisibleListItem)
            {   //potentially make visible
                if(subFormContainerIndex < (firstVisibleListItem + numberVisibleItems))
                {   //make visible ensure position is correct
                    subFormContainer.setVisible(true);
                    subFormContainer.setPosition(
                                0,
                                (int)(subFormContainerHeight *
                                (subFormContainerIndex - firstVisibleListItem)));
                }
                else
                {   //make not visible
                    subFormContainer.setVisible(false);
                }
            }
        }

        // The tower is sized to the visible window, not to the member count.
        FevDimension size = new FevDimension(
                                containerSize.getWidth(),
                                containerSize.getHeight() * (numberVisibleItems));

        setSize(size);
    }

    /**
     * Negative counts scroll up by their magnitude. Zero goes to displayMoveDown.
     */
    public int
    displayMove(int numberToMove)
    {
        if(numberToMove < 0)
        {
            return displayMoveUp(-numberToMove);
        }
        else
        {
            return displayMoveDown(numberToMove);
        }
    }

    public int
    displayMoveUp(int numberToMove)
    {
        int firstVisibleListItem = getFirstVisibleListItemFromListEditState();

        // Already at the top returns -1 with no change. Otherwise the new first item is clamped at
        // 0.
        if(firstVisibleListItem == 0)
        {
            return -1;
        }
        else
        {
            firstVisibleListItem -= numberToMove;
            if(firstVisibleListItem < 0)
            {
                firstVisibleListItem = 0;
            }
            setFirstVisibleListItemInListEditState(firstVisibleListItem);

            layoutSubFormContainers();
        }

        return 0;
    }

    public int
    displayMoveDown(int numberToMove)
    {
        int firstVisibleListItem = getFirstVisibleListItemFromListEditState();
        int numberListItems = getListField().size();
        int numberVisibleMembers = getListFieldAncillaryData().getNumberVisibleMembers();
        int lastVisibleListItem = firstVisibleListItem + numberVisibleMembers - 1;

        // If the last member is already in view, this returns -1 with no change.
        if(lastVisibleListItem >= (numberListItems - 1))
        {
            return -1;
        }
        else
        {
            // The window moves by the full amount, less any overage past the last item. For
            // example, 10 items, 4 visible and first 5, moved by 3, give first 8 and an overage of
            // 2, so first becomes 6 and the window is 6 to 9.
            firstVisibleListItem += numberToMove;
            lastVisibleListItem = firstVisibleListItem + numberVisibleMembers - 1;

            int overage =
                    (lastVisibleListItem - numberListItems + 1);
            if(overage > 0)
            {
                firstVisibleListItem -= overage;
            }

            setFirstVisibleListItemInListEditState(firstVisibleListItem);

            layoutSubFormContainers();
        }

        return 0;
    }

}
