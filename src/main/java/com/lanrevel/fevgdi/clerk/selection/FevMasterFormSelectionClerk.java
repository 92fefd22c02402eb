/*
 * Drives the master form set selection page: a state machine built from the rule table routes user
 * actions into doAction, which tries the superclass first and then sends the rest to handlers that
 * call into the page. Clicks, double clicks, paging and wheel moves change what the page shows,
 * and a click that opens a form makes that form's clerk the active sub clerk until
 * closeActivePanel clears it. The open flag and the designer lock flags are saved as properties.
 * The lock flags are kept per accounting period in periodLockFlagStates, which the store and
 * restore steps share.
 */
package com.lanrevel.fevgdi.clerk.selection;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This clerk handles the display and functionality of the master forms
 * selection panel, which displays a list of master forms within a period.
 * <p>
 * New master forms may be created within this panel only if the designer
 * is unlocked, form design mode is on, the master form designer is visible
 * and the current period is not locked. Otherwise, the panel functions only
 * to facilitate navigation through the lists of master forms in the period.
 */
public class FevMasterFormSelectionClerk
        extends FevWidgetPanelClerk {
    /**
     * Maps property names starting with "DesignerLockFlagID" to lock flags. It is rebuilt on each
     * restore from the stored sub-properties and written back in full on each store, so flags for
     * periods other than the current one survive a store and restore cycle.
     */
    private HashMap<String, Boolean> periodLockFlagStates;
    // State transition rules of this clerk
    private static FevStateRule[] rules = new FevStateRule[]{
            new FevStateRule(2, 30015, 2, 2600),
            new FevStateRule(2, 30011, 2, 1900),
            new FevStateRule(2, 30025, 2, 7500),
            new FevStateRule(2, 30026, 2, 7600),
            new FevStateRule(2, 30006, 2, 1100),
            new FevStateRule(2, 30004, 2, 1300),
            new FevStateRule(2, 40004, 2, 7300),
            new FevStateRule(2, 40005, 2, 7400),
            new FevStateRule(2, 40022, 2, 900),
            new FevStateRule(2, 40021, 2, 1000),
            new FevStateRule(2, 30006, 2, 1100),
            new FevStateRule(2, 30007, 2, 16400),
            new FevStateRule(2, 30005, 2, 1400),
            new FevStateRule(2, 30029, 2, 7700),
            new FevStateRule(22, 30032, 22, 9500),
            new FevStateRule(22, 30033, 2, 9600)
    };

    /**
     * The map is created before the state machine is set up, and the clerk starts in
     * STATE_NOT_INITIALIZED.
     */
    public FevMasterFormSelectionClerk(FevMasterFormSetSelectionPage masterFormSetSelectionPage) {
        super(masterFormSetSelectionPage);
        periodLockFlagStates = new HashMap<String, Boolean>();
        setFevStateMachine(this, rules, this, STATE_NOT_INITIALIZED);
    }

    /**
     * Access the owning panel as a master form set selection page
     *
     * @return The clerked panel
     */
    public FevMasterFormSetSelectionPage getMasterFormSelectionPage() {
        // The type is checked before the cast so that a wrong panel is reported through Log.fatal,
        // with the panel shown in the message.
        if (!(clerkedPanel instanceof FevMasterFormSetSelectionPage)) {
            Log.fatal("Clerked panel of FevMasterFormSelectionClerk must be a FevMasterFormSetSelectionPage. Got: %s", clerkedPanel);
        }
        return (FevMasterFormSetSelectionPage) clerkedPanel;
    }

    @Override
    public FevString getName() {
        return new FevString("MasterFormSelection");
    }

    @Override
    public FevString getDesc() {
        return new FevString("Master Form Selection clerk ");
    }

    @Override
    public boolean isStateStored() {
        return true;
    }

    @Override
    public void clerkStateHasChanged(int previousState) {
        // Only STATE_OPEN and STATE_WAITING are expected here, and any other state is logged as
        // fatal. Only the open state changes the page.
        int currentState = getCurrentMachineState();
        switch (currentState) {
            case STATE_OPEN:
                getMasterFormSelectionPage().setOpen();
                break;
            case STATE_WAITING:
                break;
            default:
                Log.fatal("Unknown state %s(%d)", stateDesc(currentState), currentState);
        }
        // Whatever the new state, the active page clerk's panel is raised and its off-screen
        // buffers are invalidated before the repaint, so the repaint draws fresh content rather
        // than stale buffers.
        if (isActiveFevOfficePageClerk()) {
            getMasterFormSelectionPage().moveToFrontOfCurrentLayer();
            getMasterFormSelectionPage().invalidateAllOffScreenBuffers();
            getMasterFormSelectionPage().repaint();
        }
    }

    @Override
    public boolean grabLeftButtonDrag() {
        return true;
    }

    @Override
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        // A drag is allowed anywhere on the iconified page and on a scroll thumb. Otherwise it is
        // allowed only in the header and only with no active sub clerk. For example, with a header
        // height of 20, a drag from y=12 is allowed and one from y=30 is not.
        if (getMasterFormSelectionPage().isIconified()) {
            return true;
        }
        if (sourceInfo.getSourceClerkedPanel() instanceof FevScrollThumb) {
            return true;
        }
        FevPoint sourcePoint = sourceInfo.getSourcePoint();
        return (getActiveSubClerk() == null) && sourcePoint.getY() < getMasterFormSelectionPage().getHeaderHeight();

    }

    /**
     * The superclass gets the first chance at every action, and only an UNHANDLED result reaches
     * the local switch. Action 1101 and ACTION_OPEN both lead to actionOpen. An action matched by
     * neither returns UNHANDLED so the caller can route it elsewhere.
     */
    public int doAction(int action, FevEvent fevEvent) {
        int result = super.doAction(action, fevEvent);
        // -2: the action was not handled
        if (result != UNHANDLED) {
            return result;
        }

        switch (action) {
            case ACTION_NEXT_PAGE:
                return actionNextPage(fevEvent);
            case ACTION_PREVIOUS_PAGE:
                return actionPreviousPage(fevEvent);
            case ACTION_NEXT:
                return actionNext(fevEvent);
            case ACTION_PREVIOUS:
                return actionPrevious(fevEvent);
            case 1102:
                return actionClickWhenOpen(fevEvent);
            case ACTION_BUTTON_PUSH:
                return actionButtonPush(fevEvent);
            case ACTION_NEW_FORM:
                return actionNewForm(fevEvent);
            case ACTION_POST:
                return actionPost(fevEvent);
            case ACTION_DOUBLE_CLICK:
                return actionDoubleClick(fevEvent);
            case ACTION_CTL_CLICK:
                return actionHelp(fevEvent);
            case 1101:
                return actionOpen(fevEvent);
            case ACTION_OPEN:
                return actionOpen(fevEvent);
            case ACTION_CLOSE:
                return actionClose(fevEvent);
        }
        return UNHANDLED;
    }

    //********************************************************************************************
    //******************************* NEW FORM ***************************************************
    //********************************************************************************************
    protected int actionNewForm(FevEvent fevEvent) {
        // The checks run in a fixed order, and the first one that fails shows its own memo and
        // rejects. Only when the designer is unlocked, design mode is on, the master form designer
        // is visible and the period is unlocked is a new form created, with a null argument.
        if (getMasterFormSelectionPage().isDesignerLocked()) {
            getMasterFormSelectionPage().displayCannotCreateMasterFormAsDesignerIsLockedMemo();
            return REJECT;
        }
        if (!FevLocalMain.getLocalMain().isFormDesignMode()) {
            getMasterFormSelectionPage().displayNotInFormDesignModeMemo();
            return REJECT;
        }
        FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
        int currentDirectorGroupID = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
        directorInfo.getDirectorGroupInfo(currentDirectorGroupID);
        if (!FevLocalMain.getLocalMain().isMasterFormDesignerVisible()) {
            getMasterFormSelectionPage().displayNotEnoughRightsToCreateNewMasterFormMemo();
            return REJECT;
        }

        if (FevLocalMain.getLocalMain().isCurrentPeriodLocked()) {
            getMasterFormSelectionPage().displayCannotCreateMasterFormAsPeriodIsLockedMemo();
            return REJECT;
        }
        getMasterFormSelectionPage().newForm(null);
        return ACCEPT;
    }

    protected int actionPost(FevEvent fevEvent) {
        // Posting is never accepted here: it always plays the error sound and rejects.
        FevSound.playErrorSound();
        return REJECT;
    }

    @Override
    protected int specializedActionDoubleClick(FevEvent fevEvent) {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        // A double click is handled locally only when the page is not iconified and the point lies
        // on a selection string. Every other double click goes to the superclass behaviour.
        if (getMasterFormSelectionPage().isIconified() || !getMasterFormSelectionPage().isOnSelectionString(mouseEvent.getMousePoint())) {
            return super.specializedActionDoubleClick(fevEvent);
        }
        // Uses the same handler as action 1102, so a double click on a selection string acts like
        // a click on the open page.
        return actionClickWhenOpen(fevEvent);
    }

    //********************************************************************************************
    //******************************* CLICK WHEN OPEN ********************************************
    //********************************************************************************************
    private int actionClickWhenOpen(FevEvent fevEvent) {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        FevMasterFormSetSelectionPage selectionPage = getMasterFormSelectionPage();
        // Clicks on the scroll bar, and clicks while a button clerk is active, are relayed rather
        // than treated as form selection.
        if (mouseEvent.getSourceClerkedPanel() instanceof FevScrollBar) {
            return actionRelay(fevEvent);
        }
        if (getActiveSubClerk() instanceof FevButtonClerk) {
            return actionRelay(mouseEvent);
        }


        // displayMasterFormSet returns the panels it added for the clicked point, or null. The
        // clerk of the first added panel becomes the active sub clerk. Both paths accept, so a
        // click that opens no form is still consumed.
        ArrayList<FevMasterFormSet> addedPanels = selectionPage.displayMasterFormSet(mouseEvent.getMousePoint());
        if (addedPanels != null) {
            setActiveSubClerk(addedPanels.get(0).getFevClerk());
            return ACCEPT;
        }
        return ACCEPT;
    }

    public int actionOpen(FevEvent fevEvent) {
        // The wait cursor is shown while the page opens, and the finally block restores the normal
        // cursor even if setOpen throws.
        FevLocalFrame.setWaitCursor();
        try {
            getMasterFormSelectionPage().setOpen();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
        return ACCEPT;
    }

    @Override
    public int actionClose(FevEvent fevEvent) {
        // Close is always rejected, so this action never closes the panel.
        return REJECT;
    }


    protected int actionNextPage(FevEvent fevEvent) {
        // The thumb is updated after the page change so the scroll bar shows the new position.
        getMasterFormSelectionPage().next();
        getMasterFormSelectionPage().getScrollBar().updateThumb();
        return ACCEPT;
    }

    protected int actionPreviousPage(FevEvent fevEvent) {
        getMasterFormSelectionPage().previous();
        getMasterFormSelectionPage().getScrollBar().updateThumb();
        return ACCEPT;
    }

    protected int actionNext(FevEvent fevEvent) {
        // Does nothing when the page has no scroll bar. The event must be a FevCommandEvent,
        // because its wheel click count is passed unchanged to moveVisibleItems before the thumb
        // is resynced.
        if (getMasterFormSelectionPage().getScrollBar() != null) {
            getMasterFormSelectionPage().moveVisibleItems(((FevCommandEvent) fevEvent).getNumberWheelClicks());
            getMasterFormSelectionPage().getScrollBar().updateThumb();
        }
        return ACCEPT;
    }

    protected int actionPrevious(FevEvent fevEvent) {
        // Follows the same steps as actionNext: a null scroll bar check, a FevCommandEvent cast,
        // the unchanged wheel click count passed to moveVisibleItems, then a thumb update.
        if (getMasterFormSelectionPage().getScrollBar() != null) {
            getMasterFormSelectionPage().moveVisibleItems(((FevCommandEvent) fevEvent).getNumberWheelClicks());
            getMasterFormSelectionPage().getScrollBar().updateThumb();
        }
        return ACCEPT;
    }

    protected int actionButtonPush(FevEvent fevEvent) {
        FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
        // Button 100 toggles the designer lock inside a wait cursor that a finally block restores.
        // Button 101 toggles the scale factor. Any other ID is logged as fatal and rejected.
        switch (buttonPushEvent.getSourceButton().getButtonID()) {
            case 100:
                FevLocalFrame.setWaitCursor();
                try {
                    getMasterFormSelectionPage().toggleDesignerLock();
                } finally {
                    FevLocalFrame.setNormalCursor();
                }
                break;
            case 101:
                getMasterFormSelectionPage().toggleScaleFactor();
                break;
            default:
                Log.fatal("Unknown button id : %d", buttonPushEvent.getSourceButton().getButtonID());
                return REJECT;
        }

        return ACCEPT;
    }

    /**
     * Returns 0 after closing the active sub clerk's panel and clearing the sub clerk. Returns -1
     * when there is no active sub clerk.
     */
    public int closeActivePanel() {
        FevClerk subClerk = getActiveSubClerk();
        if (subClerk != null) {
            FevClerkedPanel subClerkedPanel = subClerk.getPanel();
            getMasterFormSelectionPage().closeActiveSubClerkPanel(subClerkedPanel);
            setActiveSubClerk(null);
            return 0;
        }
        return -1;
    }

    @Override
    protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
        // Writes the open flag first, then every remembered period lock flag under its own key.
        thisProperty.putPropertyValue(getMasterFormSelectionPage().isOpen(), "masterFormSelectionPanelOpen");
        Iterator<String> iterator = periodLockFlagStates.keySet().iterator();
        while (iterator.hasNext()) {
            String periodLockString = iterator.next();
            boolean periodLockState = periodLockFlagStates.get(periodLockString);
            thisProperty.putPropertyValue(periodLockState, periodLockString);
        }
        // The current period's key is built as "DesignerLockFlagID_" plus the period name, so a
        // period named P1 gives "DesignerLockFlagID_P1". It is written after the map entries, so
        // the page's live lock state is the last value put for that key.
        FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
        thisProperty.putPropertyValue(getMasterFormSelectionPage().isDesignerLocked(), stateKey);

    }

    @Override
    protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
        // Restore always opens the page and sets STATE_OPEN directly rather than through the rule
        // table. An iconified page then takes its icon's size, and any other page gets its fixed
        // size.
        FevMasterFormSetSelectionPage masterFormSetSelectionPage = getMasterFormSelectionPage();
        masterFormSetSelectionPage.setOpen();
        setMachineStateExplicitly(STATE_OPEN);

        if (masterFormSetSelectionPage.isIconified()) {
            masterFormSetSelectionPage.setSize(masterFormSetSelectionPage.getIcon().getSize());
        } else {
            masterFormSetSelectionPage.setFixedSize();
        }
        Iterator<FevProperty> iterator = thisProperty.getSubPropertyIterator();
        // A new map replaces the old one, and only sub-properties whose names start with
        // "DesignerLockFlagID" are kept. A flag with no stored value reads as true.
        periodLockFlagStates = new HashMap<String, Boolean>();
        while (iterator.hasNext()) {
            FevProperty property = iterator.next();
            String propertyName = property.getPropertyName();
            if (propertyName.startsWith("DesignerLockFlagID")) {
                boolean periodLockFlag = thisProperty.getBooleanValue(propertyName, true);
                periodLockFlagStates.put(propertyName, periodLockFlag);
            }
        }
        FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
        // When no flag was stored for the current period, the default of true leaves the designer
        // locked.
        boolean designerLockFlag = thisProperty.getBooleanValue(stateKey, true);
        getMasterFormSelectionPage().setDesignerLocked(designerLockFlag);
    }

}
