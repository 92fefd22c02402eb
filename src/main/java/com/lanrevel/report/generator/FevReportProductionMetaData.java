/*
 * Records when a report run started and ended, plus the editing messages collected along the way,
 * and streams that record in a versioned format. The error factories build an instance whose start
 * and end are both the current time. Its single message is either passed in or looked up as
 * "reportError" in the layout that MESSAGE_SCRIPT defines. The write order is a handle marker, the
 * version byte, start time, end time, editing messages and a closing marker. read_V0 reads the
 * three values back in that same order.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * <p>This object stores information about a report's production and resulting error messages.
 */
public class FevReportProductionMetaData extends FevObject implements FevStreamable
{
    /**
     * Holds the byte read from a stream until read resets it to CURRENT_VERSION.
     */
    private byte version;

    private boolean completed;
     /**
      * Starts as FevEditingMessages.NO_MESSAGE and is replaced by the merged result each time
      * messages are added.
      */
     private FevEditingMessages editingMessages;

    private FevTimestamp startTime;  // the time that the report started
    private FevTimestamp endTime;    // the time the report finished

    public static FevReportProductionMetaData getErrorReportProductionMetaData()
    {
        // Uses the layout ID from getMessageLayoutID, which matches the layout name inside
        // MESSAGE_SCRIPT.
        FevString messageString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "reportError");
        return getErrorReportProductionMetaData(messageString);
    }

    /**
     * <p>Creates production meta data for a failed report.</p>
     * <p>Start and end time are set to now and the given message is added as editing message.</p>
     * @return the meta data holding the error message.
     */
    public static FevReportProductionMetaData getErrorReportProductionMetaData(FevString message)
    {

        FevTimestamp startTime = new FevTimestamp();

        FevReportProductionMetaData reportProductionMetaData = new FevReportProductionMetaData(startTime);

        FevTimestamp endTime = new FevTimestamp();

        reportProductionMetaData.setEndTime(endTime);

    
        FevEditingMessages editingMessages = new FevEditingMessages(message);


        reportProductionMetaData.addEditingMessages(editingMessages);

        return reportProductionMetaData;
    }

    /**
     * Defines the "reportError" and "reportOutOfMemoryError" texts under layout
     * "reportProductionMetaDataMessages"; getStaticMessageScript exposes it as a FevString.
     */
    private static final String MESSAGE_SCRIPT =
    "^layout:reportProductionMetaDataMessages^" +
       "^view:messages^" +
            "^message:reportError:Error reading report^" +
            "^message:reportOutOfMemoryError:Ran out of memory running the report^" +
       "^/view^" +
    "^/layout^";

    public FevReportProductionMetaData(FevTimestamp startTime)
    {
        version = CURRENT_VERSION;

        this.startTime = startTime;
        editingMessages = FevEditingMessages.NO_MESSAGE;
    }

    public FevTimestamp getStartTime()
    {
        return startTime;
    }
    
    /**
     * Null or empty inputs are ignored. Otherwise the combined set returned by addEditingMessages
     * is stored in place of the current one.
     */
    public void addEditingMessages(FevEditingMessages editingMessages)
    {
        if ( (editingMessages != null) && (editingMessages.hasMessages()) )
        {
            this.editingMessages = this.editingMessages.addEditingMessages(editingMessages);
        }
    }

    public FevEditingMessages getEditingMessages()
    {
        return editingMessages;
    }

    public void setEndTime(FevTimestamp endTime)
    {
        this.endTime = endTime;
    }
    public FevTimestamp getEndTime()
    {
        return endTime;
    }



    /**
     * The field order here must stay in step with read_V0, because the reader has no tags to find
     * fields by.
     */
    @Override
    public void write( FevOutputStream aStream )
    throws FevStreamException
    {
        aStream.writeHandleStartMarker( HANDLE );
        aStream.writeByte( version );

        startTime.write(aStream);
        endTime.write(aStream);
        editingMessages.write(aStream);
        aStream.writeHandleEndMarker( HANDLE );
    }

    @Override
    public void read( FevInputStream aStream )
    throws FevStreamException
    {
        aStream.readHandleStartMarker( HANDLE );
        version = aStream.readByte();

        // Only version 0 has a reader; other bytes are logged through Log.fatal.
        switch ( version )
        {
            case CURRENT_VERSION:
                read_V0( aStream );
                break;
            default:
                Log.fatal("Unknown Report production version: %d", version );
        }

        version = CURRENT_VERSION;

        aStream.readHandleEndMarker( HANDLE );
    }

  private static final byte CURRENT_VERSION = 0;

    /**
     * Reads the values in the order write writes them and builds new timestamp and message objects
     * from the stream.
     */
    public void read_V0( FevInputStream aStream )
    throws FevStreamException
    {
        startTime = FevTimestamp.constructFevTimestampFromInputStream(aStream);
        endTime = FevTimestamp.constructFevTimestampFromInputStream(aStream);

        editingMessages = FevEditingMessages.constructFevEditingMessagesFromInputStream(aStream);
    }

    /**
     * Builds an instance wholly from a stream, so startTime, endTime and editingMessages come only
     * from read.
     */
    public FevReportProductionMetaData( FevInputStream aStream )
    throws FevStreamException
    {
        read(aStream);
    }

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        return "reportProductionMetaDataMessages";
    }

    /**
     * Written and checked as both the start and the end marker around every streamed instance.
     */
    private static final int HANDLE = 229;

}
