/*
 * Asks for a clerked panel, the page, to be shredded, under the fixed command COMMAND_SHRED_PAGE.
 * getShredCommandEvent narrows a received FevEvent after checking its handle.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevShredCommandEvent extends FevEvent {
    private final FevClerkedPanel page;

    public FevShredCommandEvent(FevClerkedPanel page) {
        super(EVENT_HANDLE_SHRED_PAGE_COMMAND, COMMAND_SHRED_PAGE);
        this.page = page;
    }

    public FevClerkedPanel getPage() {
        return page;
    }

    public static FevShredCommandEvent getShredCommandEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_SHRED_PAGE_COMMAND) {
            Log.fatal("Unexpected event type. Expecting Shred Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevShredCommandEvent) event;
    }
    
    @Override
    public String toString() {
        // The page is formatted with %s, so a null page prints as null.
        return super.toString() + String.format(" Page= %s", this.page);
    }

}
