/*
 * Announces a switch to an accounting period under the fixed command COMMAND_PERIOD_CHANGE. The
 * period reference is fixed at construction, while the force flag can be set afterwards, before
 * the event is handled. getPeriodChangeEvent narrows a received FevEvent after a handle check.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.util.Log;

public class FevPeriodChangeEvent extends FevEvent {
    private final FevAccountingPeriodRef periodRef;
    /**
     * Starts false; only setForce changes it, since the constructor does not take it.
     */
    private boolean force = false;
    
    public FevPeriodChangeEvent(FevAccountingPeriodRef periodRef) {
        super(EVENT_HANDLE_PERIOD_CHANGE,
                COMMAND_PERIOD_CHANGE);
        this.periodRef = periodRef;
    }

    public FevAccountingPeriodRef getPeriodRef() {
        return periodRef;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public static FevPeriodChangeEvent getPeriodChangeEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_PERIOD_CHANGE) {
            Log.fatal("Unexpected event type. Expecting Period Change Event. Found: %s",
                    eventHandleDescription(event.getEventHandle()));
        }
        return (FevPeriodChangeEvent) event;
    }
}
