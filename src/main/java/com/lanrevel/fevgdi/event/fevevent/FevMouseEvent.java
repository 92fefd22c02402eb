/*
 * Carries a resolved mouse action. The event command says which action it is, such as
 * COMMAND_RIGHT_CLICK, and a FevSourceInfo supplies the source panel and point. Every geometry and
 * panel query is forwarded to sourceInfo. The clerk of the source is found by walking from the
 * source panel to its containing clerked panel and then to that panel's clerk.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.util.Log;

public class FevMouseEvent extends FevEvent {
    
    private FevSourceInfo sourceInfo;
    
    public FevMouseEvent(int eventCommand,
            FevSourceInfo sourceInfo) {
        super(EVENT_HANDLE_MOUSE, eventCommand);
        this.sourceInfo = sourceInfo;
    }
    
    /**
     * Click kinds are told apart only by the event command, not by anything in sourceInfo.
     */
    public boolean isRightClick() {
        return (getEventCommand() == COMMAND_RIGHT_CLICK);
    }    
    public boolean isControlShiftClick() {
        return (getEventCommand() == COMMAND_CTL_SHIFT_CLICK);
    }
    public FevSourceInfo getSourceInfo() {
        return sourceInfo;
    }
    public FevPanel getSourcePanel() {
        return sourceInfo.getSourcePanel();
    }
    public int getMouseX() {
        return getMousePoint().getX();
    }
    public int getMouseY() {
        return getMousePoint().getY();
    }
    /**
     * getMouseX and getMouseY each fetch this point from sourceInfo again.
     */
    public FevPoint getMousePoint() {
        return sourceInfo.getSourcePoint();
    }
    public FevPoint getCoordinatesForPanel(FevPanel panel) {
        return sourceInfo.getCoordinatesForPanel(panel);
    }
    /**
     * Chains getSourcePanel, getContainingClerkedPanel and getFevClerk, so each step needs a
     * non-null result from the one before.
     */
    public FevClerk getClerkOfEventSource() {
        return getSourceClerkedPanel().getFevClerk();
    }
    public FevClerkedPanel getSourceClerkedPanel() {
        return getSourcePanel().getContainingClerkedPanel();
    }
    public FevPanel getPanelImmediatelyBelow(FevPanel containingPanel) {
        return sourceInfo.getPanelImmediatelyBelow(containingPanel);
    }
    public boolean isClickInsidePanel(FevPanel panel) {
        return sourceInfo.isClickInsidePanel(panel);
    }
    
    /**
     * Checks for EVENT_HANDLE_MOUSE before casting; other handles go to Log.fatal.
     */
    public static FevMouseEvent getMouseEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_MOUSE) {
            Log.fatal("Unexpected event type. Expecting FevMouseEvent handle. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevMouseEvent) event;
    }
}
