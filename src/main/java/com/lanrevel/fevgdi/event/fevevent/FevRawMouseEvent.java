/*
 * Carries an unprocessed mouse action: a point, one of three raw types, and an event command that
 * defaults to COMMAND_NOT_A_COMMAND. A double-click flag is set after construction with
 * setDoubleClick. isPossibleStartOfDoubleClick combines that flag with the command and raw type to
 * decide whether this event could open a double click. getRawMouseEvent narrows a received
 * FevEvent after a handle check.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.util.Log;

public class FevRawMouseEvent extends FevEvent {
    
    /**
     * Only these three values have descriptions. Any other raw type makes
     * getRawMouseEventTypeDescription, and so toString, report through Log.fatal.
     */
    public final static int RAW_MOUSE_EVENT_TYPE_PRESSED = 1;
    public final static int RAW_MOUSE_EVENT_TYPE_RELEASED = 2;
    public final static int RAW_MOUSE_EVENT_TYPE_DRAGGED = 3;
    
    private FevPoint mousePoint;
    private int rawMouseEventType;
    /**
     * False until setDoubleClick is called.
     */
    private boolean doubleClick;
    
    public FevRawMouseEvent(int command,
            FevPoint mousePoint,
            int rawMouseEventType) {
        super(EVENT_HANDLE_RAW_MOUSE, command);
        this.mousePoint = mousePoint;
        this.rawMouseEventType = rawMouseEventType;
    }
    public FevRawMouseEvent(FevPoint mousePoint,
            int rawMouseEventType) {
        this(COMMAND_NOT_A_COMMAND, mousePoint, rawMouseEventType);
    }
    public FevPoint getMousePoint() {
        return mousePoint;
    }
    public int getRawMouseEventType() {
        return rawMouseEventType;
    }
    /**
     * True only when the event is not already a double click, its command is COMMAND_CLICK or
     * COMMAND_NOT_A_COMMAND, and it is not a drag. For example, a press built with the
     * two-argument constructor qualifies, but a drag with the same command does not.
     */
    public boolean isPossibleStartOfDoubleClick() {
        if (doubleClick) return false;
        if ((getEventCommand() == COMMAND_CLICK)
                || (getEventCommand() == COMMAND_NOT_A_COMMAND)) {
            if (this.rawMouseEventType == FevRawMouseEvent.RAW_MOUSE_EVENT_TYPE_DRAGGED) return false;
            return true;
        }
        return false;
    }
    
    public boolean isDoubleClick() {
        return doubleClick;
    }
    
    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }
    
    public boolean isRelease() {
        return rawMouseEventType == RAW_MOUSE_EVENT_TYPE_RELEASED;
    }
    
    public static FevRawMouseEvent getRawMouseEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_RAW_MOUSE) {
            Log.fatal("Unexpected event type. Expecting FevRawMouseEvent handle. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevRawMouseEvent) event;
    }
    public static String getRawMouseEventTypeDescription(int rawMouseEventType) {
        switch (rawMouseEventType) {
            case RAW_MOUSE_EVENT_TYPE_DRAGGED: {
                return "RAW_MOUSE_EVENT_TYPE_DRAGGED";
            }
            case RAW_MOUSE_EVENT_TYPE_PRESSED: {
                return "RAW_MOUSE_EVENT_TYPE_PRESSED";
            }
            case RAW_MOUSE_EVENT_TYPE_RELEASED: {
                return "RAW_MOUSE_EVENT_TYPE_RELEASED";
            }
        }
        Log.fatal("Unknown raw mouse event type: %d",rawMouseEventType);
        // If Log.fatal returns, the caller, toString included, receives null.
        return null;
    }
    
    @Override
    public String toString() {
        return getRawMouseEventTypeDescription(this.rawMouseEventType) + " " + FevEvent.eventCommandDescription(getEventCommand());
    }
}
