/*
 * Turns mouse clicks on graphic layout containers into button presses. The constructor installs a
 * one-rule state machine and puts the clerk straight into display state, the only state that
 * clerkStateHasChanged accepts without a fatal log. doAction lets the superclass try each action
 * first, and only then sends ACTION_CLICK to actionClick. actionClick finds the clicked container
 * and, when it or its parent has container type 6, passes that button ID to the clicked
 * container's handleButtonPress.
 */
package com.lanrevel.fevgdi.clerk.graphiclayout;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.graphiclayout.FevGraphicLayoutContainer;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevGraphicLayoutContainerClerk extends FevClerk {
    // state, event, next state, action
    static FevStateRule rules[] = {new FevStateRule(7, 30006, 7, 1100)};

    public FevGraphicLayoutContainerClerk(FevGraphicLayoutContainer c) {
        super(c);
        setFevStateMachine(new FevStateMachine(this, rules, this));

        setMachineStateExplicitly(STATE_DISPLAY);
    }

    public FevGraphicLayoutContainer getGraphicLayoutContainer() {
        FevClerkedPanel panel = getClerkedPanel();
        if (!(panel instanceof FevGraphicLayoutContainer)) {
            // The cast below runs even after this log call, so if Log.fatal returns, a wrong panel
            // type fails there with a ClassCastException.
            Log.fatal("Expecting FevGraphicLayoutContainer. Found: %s", panel.getClassName());
        }
        return (FevGraphicLayoutContainer) panel;
    }

    @Override
    public FevString getName() {
        return new FevString("GraphicLayoutContainerClerk");
    }

    @Override
    public FevString getDesc() {
        return new FevString("Graphic Layout Container Clerk ");
    }

    @Override
    public void clerkStateHasChanged(int oldState) {
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                break;
            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to invalid state for this clerk: " + FevClerk.stateDesc(getCurrentMachineState()));
                break;
        }
    }

    public int doAction(int actionID, FevEvent event) {
        int stat = super.doAction(actionID, event);
        // Only an UNHANDLED result from the superclass falls through to this clerk's own actions.
        if (stat != UNHANDLED) return stat;
        switch (actionID) {
            case ACTION_CLICK:
                return actionClick(event);
            default:
                return UNHANDLED;
        }
    }

    public int actionClick(FevEvent event) {
        // Stays -1 when the source is not a container or has no parent, even if a button was
        // pressed; otherwise becomes 0.
        int retval = -1;

        FevMouseEvent clickev = FevMouseEvent.getMouseEvent(event);
        FevClerkedPanel panel = clickev.getSourceClerkedPanel();

        if (!(panel instanceof FevGraphicLayoutContainer)) return retval;

        FevGraphicLayoutContainer container = (FevGraphicLayoutContainer) panel;

        // container type 6 is a button
        if (container.getContainerType() == 6) {
            int buttonID = container.getButtonID();
            container.handleButtonPress(buttonID);
        }

        if (container.getParentContainer() == null) {
            return retval;
        }

        // Both calls go to the clicked container: a type-6 container inside a type-6 parent gets
        // handleButtonPress twice, first with its own ID and then with the parent's.
        if (container.getParentContainer().getContainerType() == 6) {
            int buttonID = container.getParentContainer().getButtonID();
            container.handleButtonPress(buttonID);
        }

        retval = 0;

        return retval;
    }
}
