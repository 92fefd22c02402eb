/*
 * Carries the shredded page under handle EVENT_HANDLE_SHRED_PAGE_NOTIFICATION and command
 * NOTIFICATION_SHRED_PAGE. Its handle keeps it apart from the shred command event, and
 * getShredEvent checks that handle before casting.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

// Notifies that a page has been shredded.
public class FevShredNotificationEvent extends FevEvent {
    private final FevClerkedPanel page;

    public FevShredNotificationEvent(FevClerkedPanel page) {
        super(EVENT_HANDLE_SHRED_PAGE_NOTIFICATION, NOTIFICATION_SHRED_PAGE);
        this.page = page;
    }

    public FevClerkedPanel getPage() {
        return page;
    }

    public static FevShredNotificationEvent getShredEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_SHRED_PAGE_NOTIFICATION) {
            Log.fatal("Unexpected event type. Expecting Shred Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevShredNotificationEvent) event;
    }
    
    @Override
    public String toString() {
        // Appends the page with %s after the base description, so a null page prints as null.
        return super.toString() + String.format(" Page= %s", this.page);
    }

}
