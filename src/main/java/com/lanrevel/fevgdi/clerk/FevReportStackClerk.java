/*
 * Runs a displayed report stack. A state machine built from the static rules table is put into
 * STATE_ACTIVE at construction, and actions for paging, scrolling, printing, reloading, button
 * pushes and closing are routed to the FevReportStack. Actions go to FevWidgetPanelClerk first,
 * and only those it leaves UNHANDLED reach the local switch. Report data replies are fed into the
 * stack, and a data entry form set can be shown under this clerk as its active sub-clerk. The
 * stack's top index, run period index, specification and panel parameters are written to a
 * FevComplexProperty and rebuilt by createReportStackFromProperty.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.request.central.FevReportDataCentralRequest;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportStackClerk extends FevWidgetPanelClerk {

    /**
     * TOP_INDEX_STRING and RUN_PERIOD_INDEX are the property keys shared by
     * storeSpecializedWidgetPanelState and createReportStackFromProperty, so both sides must use
     * the same strings.
     */
    private static String TOP_INDEX_STRING = "Top Index";
    
    private static String RUN_PERIOD_INDEX = "Run Period Index";

    private static String EXECUTION_CONTEXT = "Execution Context";

    /**
     * Every rule except the last starts and ends in the same state. The final rule moves from 22
     * to 3.
     */
    static FevStateRule[] rules = {
            new FevStateRule(3, 40004, 3, 17300),
            new FevStateRule(3, 40005, 3, 17400),
            new FevStateRule(3, 40021, 3, 11000),
            new FevStateRule(3, 40022, 3, 10900),
            new FevStateRule(3, 30013, 3, 11700),
            new FevStateRule(3, 30021, 3, 13300),
            new FevStateRule(3, 30025, 3, 17500),
            new FevStateRule(3, 30026, 3, 17600),
            new FevStateRule(3, 30029, 3, 7700),
            new FevStateRule(3, 30007, 3, 16400),
            new FevStateRule(3, 30031, 3, 11500),
            new FevStateRule(22, 30032, 22, 19500),
            new FevStateRule(22, 30033, 3, 19600) };

    /**
     * The state is set explicitly, so the clerk is in STATE_ACTIVE as soon as it is built.
     */
    public FevReportStackClerk(FevReportStack reportStack) {
        super(reportStack);
        setFevStateMachine(new FevStateMachine(this, rules, this));
        setMachineStateExplicitly(STATE_ACTIVE);
    }

    public FevReportStack getReportStack() {
        // Logs a fatal message when the inherited clerkedPanel is not a FevReportStack, then
        // casts.
        if (!(clerkedPanel instanceof FevReportStack))
            Log.fatal("Expecting FevReportStack. Found: %s", clerkedPanel
                    .getClass());
        return (FevReportStack) clerkedPanel;
    }

    @Override
    public FevString getName() {
        // Casts clerkedPanel directly and gives "ReportStack:" followed by the specification's
        // unique name.
        return new FevString("ReportStack:")
                .concat(((FevReportStack) clerkedPanel)
                        .getReportSpecification().getUniqueName());
    }

    @Override
    public FevString getDesc() {
        // A fixed string that ends with a trailing space.
        return new FevString("Report Stack Clerk ");
    }

    @Override
    public void clerkStateHasChanged(
            int previousState) {
        // Only STATE_ACTIVE and STATE_WAITING are expected, and others are logged as fatal.
        // Whatever the state, the stack is repainted only while it has a FevGDI parent.
        switch (getCurrentMachineState()) {
        case STATE_ACTIVE:
            break;
        case STATE_WAITING:
            break;

        default:
            Log.fatal("Clerk : " + getDesc()
                    + " Changing to invalid state for this clerk: "
                    + FevClerk.stateDesc(getCurrentMachineState()));
            break;
        }
        if (getReportStack().getFevGDIParent() != null) {
            getReportStack().repaint();
        }
    }

    @Override
    public boolean grabLeftButtonDrag() {
        // Always answers true, whatever the drag source.
        return true;
    }

    @Override
    public boolean specializedAllowsLeftButtonDrag(
            FevSourceInfo sourceInfo) {
        // An iconified stack or a scroll-thumb source always allows the drag. Otherwise the drag
        // needs no active sub-clerk and a press above the header height. With a header height of
        // 20, a press at y 12 qualifies and one at y 25 does not.
        if (getReportStack().isIconified())
            return true;
        if (sourceInfo.getSourceClerkedPanel() instanceof FevScrollThumb)
            return true;

        FevPoint sourcePoint = sourceInfo.getSourcePoint();
        return getActiveSubClerk() == null
                && sourcePoint.getY() < getReportStack().getHeaderHeight();
    }

    @Override
    public int doAction(int action, FevEvent fevEvent) {

        // The superclass is tried first, and only an UNHANDLED result reaches the switch.
        int returnCode = super.doAction(action, fevEvent);

        if (returnCode != UNHANDLED)
            return returnCode;

        switch (action) {
        case ACTION_PRINT:
            return actionPrint(fevEvent);
        case ACTION_CLOSE:
            return actionClose(fevEvent);
        case ACTION_RELOAD:
            return actionReload(fevEvent);
        case ACTION_NEXT_PAGE:
            return actionNextPage(fevEvent);
        case ACTION_PREVIOUS_PAGE:
            return actionPreviousPage(fevEvent);
        case ACTION_NEXT:
            return actionNext(fevEvent);
        case ACTION_PREVIOUS:
            return actionPrevious(fevEvent);
        case ACTION_INPUT:
            return actionInput(fevEvent);
        case ACTION_ZOOM_IN:
            return actionZoomIn(fevEvent);
        case ACTION_ZOOM_OUT:
            return actionZoomOut(fevEvent);
        case ACTION_DOUBLE_CLICK:
            return actionDoubleClick(fevEvent);
        case ACTION_BUTTON_PUSH:
            return actionButtonPush(fevEvent);

        }

        return UNHANDLED;
    }

    @Override
    protected int actionPrint(FevEvent fevEvent) {
        // The wait cursor is restored in finally, even if printing throws.
        FevLocalFrame.setWaitCursor();
        try {
            getReportStack().print();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
         return ACCEPT;
    }

    protected int actionNextPage(FevEvent fevEvent) {
        getReportStack().nextPage();
        return ACCEPT;
    }

    protected int actionPreviousPage(FevEvent fevEvent) {
        getReportStack().previousPage();
        return ACCEPT;
    }

    protected int actionNext(FevEvent fevEvent) {
        // Next and previous both pass the event's wheel click count unchanged, and the event must
        // be a FevCommandEvent. The scroll bar can be absent, so the thumb is updated only when
        // one exists.
        getReportStack().moveVisibleItems((((FevCommandEvent) fevEvent))
                .getNumberWheelClicks());
        if (getReportStack().getScrollBar() != null) {
            getReportStack().getScrollBar().updateThumb();
        }
        return ACCEPT;
    }

    protected int actionPrevious(FevEvent fevEvent) {
        getReportStack().moveVisibleItems((((FevCommandEvent) fevEvent))
                .getNumberWheelClicks());
        if (getReportStack().getScrollBar() != null) {
            getReportStack().getScrollBar().updateThumb();
        }
        return ACCEPT;
    }

    @Override
    protected int actionClose(FevEvent fevEvent) {

        // Disposes the stack and answers STATE_WAITING rather than ACCEPT.
        getReportStack().dispose();
        return STATE_WAITING;
    }

    protected int actionReload(FevEvent fevEvent) {

        // Only asks for a rerun. Incoming report data is applied by handleReportDataRequestReply.
        getReportStack().requestReportRerunAndReturnOfData();
        return ACCEPT;
    }

    @Override
    protected int handleReportDataRequestReply(
            FevReportDataCentralRequest reportDataRequest) {
        // The debug log lines bracket the hand-off so both sides of putting the data into the
        // stack appear in the log.
        Log.logIfReportDebugOn("Report data request replied to",
                reportDataRequest.toFevString());
        getReportStack().handleReportDataRequestReply(reportDataRequest);
        Log.logIfReportDebugOn("Report data put into report");
        return ACCEPT;
    }

    public int actionButtonPush(FevEvent event) {
        // The pushed button's ID selects the stack's response, and the stack's result code is
        // returned.
        FevButtonPushEvent buttonPushEvent = FevButtonPushEvent
                .getButtonPushEvent(event);
        FevReportStack reportStack = getReportStack();
        FevButton button = buttonPushEvent.getSourceButton();
        return reportStack.handleButtonPress(button.getButtonID());
    }

    public int handleDataEntryFormSetDisplay(FevDataEntryFormSet dataEntryFormSet, FevTopLevelDataEntryForm topLevelDataEntryForm) {
        // Makes this clerk the set's manager before making the set's clerk the active sub-clerk.
        // Its form code becomes its ID string, and it is shown. The cursor is reset to normal here
        // and 0 is returned.
        dataEntryFormSet.getFevClerk().setManager(this);
        dataEntryFormSet.setIDString(dataEntryFormSet.getFormCode());
        dataEntryFormSet.setVisible(true);
        setActiveSubClerk(dataEntryFormSet.getFevClerk());
        FevLocalFrame.setNormalCursor();
        return 0;
    }

    @Override
    public boolean isStateStored() {
        // Answers false for this clerk, even though the store method below writes its panel state.
        return false;
    }
    
    /**
     * Empty: rebuilding from a property happens in createReportStackFromProperty instead.
     */
    @Override
    protected void restoreSpecializedWidgetPanelState(
            FevComplexProperty thisProperty) {
    }

    @Override
    protected void storeSpecializedWidgetPanelState(
            FevComplexProperty thisProperty) {
        // Writes both indexes under their keys, then lets the specification and the stack add
        // their own entries to the same property.
        FevReportStack reportStack = getReportStack();
        thisProperty.putPropertyValue(reportStack.getTopIndex(), new String[] {TOP_INDEX_STRING});
        thisProperty.putPropertyValue(reportStack.getRunPeriodIndex(), new String[] {RUN_PERIOD_INDEX});
        reportStack.getReportSpecification().store(thisProperty);
        reportStack.storePanelParameters(thisProperty);
    }

    protected static FevReportStack createReportStackFromProperty(
            FevClerkedPanel parent, FevComplexProperty thisProperty) {
        
        // Rebuilds the specification first, then a new stack with a fresh execution context. A
        // missing run period index defaults to -1, while the top index is read with no default
        // given. The stack stays hidden while report data is added, and null is returned when that
        // fails.
        FevReportSpecification reportSpecification = FevReportSpecification.createReportSpecificationFromProperty(thisProperty);
        int runPeriodIndex = thisProperty.getIntValue(RUN_PERIOD_INDEX, -1);
        FevReportStack reportStack = reportSpecification.createNewReportStack(new FevExecutionContext());
        int topIndex = thisProperty.getIntValue(TOP_INDEX_STRING);
        reportStack.setTopIndex(topIndex);
        reportStack.setRunPeriodIndex(runPeriodIndex);
        reportStack.restorePanelParameters(thisProperty);
        reportStack.setVisible(false);
        boolean success = reportStack.addReportDataFromCentral(reportSpecification);
        if (success)
            return reportStack;
        else
            return null;

    }


    

}
