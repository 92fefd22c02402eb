/*
 * Reports that a cloud management request has finished, handing the request and its supervising
 * clerk to handlers of EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED. The caller chooses the event
 * command, and handlers narrow a received FevEvent with getManagementRequestFinishedEvent.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.util.Log;

public class FevManagementRequestFinishedEvent extends FevEvent {

    private FevClerk supervisorClerk;
    private FevCloudManagementRequest request;

    public FevManagementRequestFinishedEvent(FevClerk supervisorClerk, int eventCommand, FevCloudManagementRequest request) {
        super(EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED, eventCommand);
        this.supervisorClerk = supervisorClerk;
        this.request = request;
    }

    /**
     * The return code is read from the request on every call rather than stored, so request must
     * be non-null here and in toString.
     */
    public int getReturnCode() {
        return request.getReturnCode();
    }

    public FevCloudManagementRequest getRequest() {
        return request;
    }

    public FevClerk getSupervisorClerk() {
        return supervisorClerk;
    }

    @Override
    public String toString() {
        String s = super.toString()
                + String.format(" Management request finished event. Return code = %d",
                        request.getReturnCode());

        return s;
    }

    /**
     * Checks the handle before casting; any other handle is reported through Log.fatal.
     */
    public static FevManagementRequestFinishedEvent getManagementRequestFinishedEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED) {
            Log.fatal("Unexpected event type. Expecting Assignment Finished Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevManagementRequestFinishedEvent) event;
    }
}
