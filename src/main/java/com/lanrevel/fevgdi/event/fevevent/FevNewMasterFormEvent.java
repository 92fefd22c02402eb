/*
 * Requests a new master form of the kind given as an int code, under the fixed command
 * COMMAND_NEW. getNewMasterFormEvent checks the handle before casting a received FevEvent.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.util.Log;

public class FevNewMasterFormEvent extends FevEvent {
    private int masterFormKind;
    public FevNewMasterFormEvent(int masterFormKind) {
        super(EVENT_HANDLE_NEW_MASTER_FORM, COMMAND_NEW);
        this.masterFormKind = masterFormKind;
    }
    public int getMasterFormKind() {
        return masterFormKind;
    }
    public static FevNewMasterFormEvent getNewMasterFormEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_NEW_MASTER_FORM) {
            Log.fatal("Unexpected event type. Expecting New Master Form Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevNewMasterFormEvent) event;
    }
}
