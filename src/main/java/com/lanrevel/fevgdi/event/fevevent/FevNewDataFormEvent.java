/*
 * Requests a new data form at a given point, under the fixed command COMMAND_NEW. Handlers recover
 * the event from a FevEvent with getNewDataFormEvent, which checks the handle first.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.util.Log;

public class FevNewDataFormEvent extends FevEvent {
    private FevPoint position;
    public FevNewDataFormEvent(FevPoint position) {
        super(EVENT_HANDLE_NEW_DATA_FORM, COMMAND_NEW);
        this.position = position;
    }
    public FevPoint getPosition() {
        return position;
    }
    public static FevNewDataFormEvent getNewDataFormEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_NEW_DATA_FORM) {
            Log.fatal("Unexpected event type. Expecting New Data Form Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevNewDataFormEvent) event;
    }
}
