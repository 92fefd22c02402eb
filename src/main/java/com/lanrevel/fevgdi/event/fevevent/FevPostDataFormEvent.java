/*
 * Requests that a data form be posted, under the fixed command COMMAND_POST. Handlers read the
 * postAndNew flag, fixed at construction, after getPostDataFormEvent has checked the handle and
 * cast the event.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.util.Log;

public class FevPostDataFormEvent extends FevEvent {

    private boolean postAndNew;

    public FevPostDataFormEvent(boolean postAndNew) {
        super(EVENT_HANDLE_POST_DATA_FORM, COMMAND_POST);
        this.postAndNew = postAndNew;
    }

    public boolean isPostAndNew() {
        return postAndNew;
    }

    public static FevPostDataFormEvent getPostDataFormEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_POST_DATA_FORM) {
            Log.fatal("Unexpected event type. Expecting Post Data Form Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevPostDataFormEvent) event;
    }
}
