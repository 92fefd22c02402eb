/*
 * Moves a help widget between a display state and an expanded state using the rule table, and
 * mirrors each change onto the widget. clerkStateHasChanged brings the widget to the front when it
 * is on the page chain, calls the matching enter method and repaints. The drag check depends on
 * state: in expanded state only the top strip can be dragged, and in display state only points
 * outside a central circle can. A click in expanded state either goes to the input panel or, on a
 * vector icon button, returns the display state value and may open the opt-in widget. The expanded
 * flag is saved and restored as a boolean property.
 */
package com.lanrevel.fevgdi.clerk.help;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.help.FevHelpWidget;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevHelpWidgetClerk extends FevClerk {
    // state, event, next state, action; state 7 is display, state 26 is expanded
    static FevStateRule rules[] = {new FevStateRule(7, 30006, 26, 100),
            new FevStateRule(7, 30007, 26, 100),
            new FevStateRule(7, 30005, 26, 100),
            new FevStateRule(7, 30025, 7, 7500),
            new FevStateRule(7, 30026, 7, 7600),
            new FevStateRule(26, 60000, 26, 5000),
            new FevStateRule(26, 30006, 7, 1100),
            new FevStateRule(26, 30005, 7, 100),
            new FevStateRule(26, 30025, 26, 7500),
            new FevStateRule(26, 30026, 26, 7600)
    };

    /**
     * Key under which storeSpecializedState saves the expanded flag and restoreSpecializedState
     * reads it.
     */
    private static final String EXPANDED_PROPERTY_NAME = "expanded";
    /**
     * Radius, in source panel coordinates, within which a display-state drag is refused.
     */
    private static final int ANNULUS_DISTANCE_FROM_CENTER = 50;

    public FevHelpWidgetClerk(FevHelpWidget p) {
        super(p);

        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    public FevHelpWidget getHelpWidget() {
        if (!(clerkedPanel instanceof FevHelpWidget)) {
            Log.fatal("Expecting FevExitWidget. Found %s", clerkedPanel.getClass());
        }
        return (FevHelpWidget) clerkedPanel;
    }

    public FevString getName() {
        return new FevString("HelpWidgetClerk");
    }

    public FevString getDesc() {
        return new FevString("Help Widget Clerk");
    }

    public void clerkStateHasChanged(int oldState) {
        // The widget comes to the front before the state-specific update, and only when
        // onPageChain is true.
        if (onPageChain()) {
            getHelpWidget().moveToFrontOfCurrentLayer();
        }

        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                getHelpWidget().enterDisplayState(oldState);
                break;
            case STATE_EXPANDED:
                getHelpWidget().enterExpandedState(oldState);
                break;
            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " +
                        FevClerk.stateDesc(getCurrentMachineState()));
                break;
        }

        // Repaints after either state's enter method so the new look is drawn.
        getHelpWidget().repaint();
    }

    public boolean grabLeftButtonDrag() {
        // Claims every left-button drag; specializedAllowsLeftButtonDrag then decides for each
        // click.
        return true;
    }

    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo info) {
        if (getCurrentMachineState() == STATE_EXPANDED) {
            FevPoint location = info.getClickLocationInTopClerkedPanelOnFevOffice();
            // Only the strip above y 40 can drag, and a button in that strip still gets its click
            // instead of a drag.
            if (location.getY() < 40) {
                if (info.getSourcePanel() instanceof FevButton) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            FevPanel sourcePanel = info.getSourcePanel();
            FevPoint sourcePoint = info.getSourcePoint();
            // Example: in a 200x200 panel a click at (170,100) is 70 from the centre (100,100), so
            // the drag is allowed; at (130,130) it is sqrt(1800), about 42.4, so it is refused.
            FevPoint ctr = new FevPoint(sourcePanel.getWidth() / 2, sourcePanel.getHeight() / 2);
            int xOffset = sourcePoint.getX() - ctr.getX();
            int xOffsetSquare = xOffset * xOffset;
            int yOffset = sourcePoint.getY() - ctr.getY();
            int yOffsetSquare = yOffset * yOffset;
            double distance = xOffsetSquare + yOffsetSquare;
            distance = Math.sqrt(distance);
            // Truncation means a distance of 50.9 becomes 50, which is not above the radius, so
            // the drag is refused.
            int distanceInt = (int) distance;
            return (distanceInt > ANNULUS_DISTANCE_FROM_CENTER);
        }
    }

    public int doAction(int actionID, FevEvent event) {
        int stat = super.doAction(actionID, event);
        if (stat != UNHANDLED) {
            return stat;
        }

        switch (actionID) {
            case ACTION_CLICK:
                return actionClick(event);
            case ACTION_INPUT:
                return actionInput(event);
            default:
                return UNHANDLED;
        }
    }

    protected int actionInput(FevEvent event) {

        // Outside local debug mode every key is rejected; inside it, m, w and l each set a
        // platform override and invalidate the widget, and any other key is rejected.
        if (FevLocalMain.isRunningInLocalDebugMode()) {

            FevInputEvent inputEv = FevInputEvent.getInputEvent(event);
            FevChar inChar = inputEv.getInputChar();
            if (inChar.equals('m')) {
                getHelpWidget().setMacOverride();
            } else if (inChar.equals('w')) {
                getHelpWidget().setWindowsOverride();
            } else if (inChar.equals('l')) {
                getHelpWidget().setLinuxOverride();
            } else {
                return REJECT;
            }
            getHelpWidget().invalidate();
            return ACCEPT;
        } else {
            return REJECT;
        }
    }

    protected int actionClick(FevEvent event) {
        if (getCurrentMachineState() != STATE_EXPANDED) {
            // Processing continues after the log, so a click outside expanded state still runs the
            // branches below.
            Log.fatal("Expecting to be in expanded state. Found: %d", getCurrentMachineState());
        }

        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
        FevPanel aPanel = mouseEvent.getSourcePanel();

        if (getActiveSubClerk() instanceof FevInputPanelClerk) {
            // Text inside an input panel is a separate pane, so its parent is used and the click
            // counts for the input panel.
            if (aPanel instanceof FevSimpleTextLayoutPane) {
                aPanel = aPanel.getFevGDIParent();
            }

            if (!(aPanel instanceof FevInputPanel)) return STATE_EXPANDED;

            FevInputPanel inputPanel = (FevInputPanel) aPanel;

            inputPanel.getOwnerState();

            // The release goes to the widget for layout; invalid editing messages cause a relayout
            // that shows them, and the widget stays expanded.
            FevLayoutReturnInfo layoutReturnInfo = getHelpWidget().handleMouseReleasedEvent(mouseEvent);

            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();

            if (!editingMessages.isValid()) {
                getHelpWidget().relayoutContainer(editingMessages);
                return STATE_EXPANDED;
            }

        } else if (aPanel instanceof FevVectorIconButton) {
            createOptInWidgetIfAppropriate();
            // Any other click returns the expanded state value, while a vector icon button returns
            // the display state value.
            return STATE_DISPLAY;
        }
        return STATE_EXPANDED;
    }

    private void createOptInWidgetIfAppropriate() {
        // The opt-in widget is offered only for a new installation, and the office call skips it
        // if it is already on screen.
        boolean doCreateOptInWidget = FevLocalMain.getLocalMain().isNewInstallation();

        if (doCreateOptInWidget) {
            FevLocalMain.getLocalMain().getFevOffice().createOptInWidgetIfNotAlreadyDisplayed();
        }
    }

    public boolean isStateStored() {
        return true;
    }

    protected void storeSpecializedState(FevComplexProperty thisProperty) {
        super.storeSpecializedState(thisProperty);
        boolean expanded = getCurrentMachineState() == STATE_EXPANDED;
        thisProperty.putPropertyValue(expanded, EXPANDED_PROPERTY_NAME);
    }

    protected void restoreSpecializedState(FevComplexProperty thisProperty) {
        super.restoreSpecializedState(thisProperty);
        // The current scale factor is applied again before the state is set.
        getHelpWidget().scaleFactorChanging(getHelpWidget().getScaleFactor());

        // A missing property reads as false, so the widget restores into display state.
        boolean expanded = thisProperty.getBooleanValue(EXPANDED_PROPERTY_NAME, false);

        if (expanded) {
            setMachineStateExplicitly(STATE_EXPANDED);
        } else {
            setMachineStateExplicitly(STATE_DISPLAY);
        }
    }
}
