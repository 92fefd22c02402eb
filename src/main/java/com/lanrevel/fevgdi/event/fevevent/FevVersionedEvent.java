package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.util.Log;

/*
 * An event that carries a database version along with its
 * command, and the clerk it is aimed at.
 */

public class FevVersionedEvent extends FevEvent
{
    /**
     * The database version is fixed at construction. The target clerk is stored as passed.
     */
    private final long dbVersion;
    private FevClerk targetClerk;
    
    /**
     * Creates a new instance of FevVersionedEvent
     * 
     * @param dbVersion The database version associated with this event
     * @param eventCommand The event command
     * @param targetClerk The clerk this event is aimed at
     */
    public FevVersionedEvent(long dbVersion, int eventCommand, FevClerk targetClerk)
    {
    	super(EVENT_HANDLE_VERSIONED, eventCommand);
        this.dbVersion = dbVersion;
    	this.targetClerk = targetClerk;
    }

    public long getDBVersion()
    {
        return dbVersion;
    }
    
    public FevClerk getTargetClerk()
    {
    	return targetClerk;
    }

    /**
     * Checks only the handle (1016, as the constructor sets it), never the command. Any command
     * value passes this check.
     */
    public static FevVersionedEvent getVersionedEvent(FevEvent event)
    {
        if(event.getEventHandle() != EVENT_HANDLE_VERSIONED)
        	Log.fatal("Unexpected event type. Expecting Versioned Event. Found: %s", FevEvent.eventHandleDescription(event.getEventHandle()));
        
        return (FevVersionedEvent)event;
    }
}
