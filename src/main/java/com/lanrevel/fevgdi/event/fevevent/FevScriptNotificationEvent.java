/*
 * Carries the supervising clerk and an int importer state alongside a notification type. The
 * notification type becomes the event command, so handlers read it with getEventCommand.
 * getScriptNotificationEvent checks the handle before casting, and toString gives a fixed label
 * that includes none of these values.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.util.Log;

// Used for events that indicate that the importer has passed an event mark.
public class FevScriptNotificationEvent extends FevEvent {

    private FevClerk supervisorClerk;
    private int importerState;

    public FevScriptNotificationEvent(FevClerk supervisorClerk, int notificationType, int importerState) {
        super(EVENT_HANDLE_SCRIPT_NOTIFICATION, notificationType);
        this.supervisorClerk = supervisorClerk;
        this.importerState = importerState;
    }
    
    public static FevScriptNotificationEvent getScriptNotificationEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_SCRIPT_NOTIFICATION) {
            Log.fatal("Unexpected event type. Expecting Script Finished. Found: %s", eventHandleDescription(event.getEventHandle()));
        }
        return (FevScriptNotificationEvent) event;
    }

    public FevClerk getSupervisorClerk() {
        return supervisorClerk;
    }

    public int getImporterState() {
        return importerState;
    }
    
    @Override
    public String toString() {
        return "Script Notification Event";
    }
}
