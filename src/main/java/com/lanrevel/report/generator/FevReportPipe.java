/*
 * Carries report-production events from the code that sends them to the code that reads them, as
 * Message records passed through one FevPipe. Each send method fills in a Message with a MESSAGE_*
 * type, a level index, a block type and a payload object, then puts it on the pipe. get takes the
 * next message off the same pipe. The start message carries a FevReportInfo holding the execution
 * context's locale, the report specification and the generator. The end message carries the
 * production meta data, and the terminate message carries no payload.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeadersFootersInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.report.level.FevReportLevel;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

public class FevReportPipe extends FevObject
{
    // Message types
    public static final int MESSAGE_START                  =     0;
    public static final int MESSAGE_DATA                   =     1;
    public static final int MESSAGE_END                    =     2;
    public static final int MESSAGE_PAGE_HEADERS_FOOTERS_INFO =    3;
    public static final int MESSAGE_PAGE_FOOTER            =     4;
    public static final int MESSAGE_START_GENERATOR              = 5;
    public static final int MESSAGE_END_GENERATOR                = 6;
    public static final int MESSAGE_ORIGINAL_BLOCK        =      7;
    public static final int MESSAGE_PAGE_BREAK            =    8;

    public static final int MESSAGE_TERMINATE_REPORT       =     100;

    /**
     * Gives the constant name for a type code, for logging and Message.toString; any other code is
     * logged through Log.fatal, and null is returned if that call returns.
     */
    public static String getMessageDescription(int aMessageType)
    {
       switch ( aMessageType )
       {
           case MESSAGE_START:  return "MESSAGE_START";
           case MESSAGE_DATA:  return "MESSAGE_DATA";
           case MESSAGE_END:  return "MESSAGE_END";
           case MESSAGE_PAGE_HEADERS_FOOTERS_INFO:  return "MESSAGE_PAGE_HEADERS_FOOTERS_INFO";
           case MESSAGE_PAGE_FOOTER:  return "MESSAGE_PAGE_FOOTER";
           case MESSAGE_START_GENERATOR:  return "MESSAGE_START_GENERATOR";
           case MESSAGE_END_GENERATOR:  return "MESSAGE_END_GENERATOR";
           case MESSAGE_ORIGINAL_BLOCK:  return "MESSAGE_ORIGINAL_BLOCK";
           case MESSAGE_PAGE_BREAK:  return "MESSAGE_PAGE_BREAK";
           case MESSAGE_TERMINATE_REPORT:  return "MESSAGE_TERMINATE_REPORT";
           default: Log.fatal("Unknown message type: %d", aMessageType); break;
      }
      return null;
    }



     /**
      * Fields left unset keep Java defaults, so messages built without explicit -1 markers carry
      * level index 0 and block type 0. These include the start, generator and single-argument text
      * block messages.
      */
     static public class Message
   {
        // One of the MESSAGE_* types
        public int messageType;

        /**
         * <p>Level index of the block, or -1 when not used.</p>
         */
        public int levelIndex;

        /**
         * <p>Block type, or -1 when not used.</p>
         */
        public int blockType;

        /**
         * Among the methods here, only the five-argument sendReportTextBlock sets this.
         */
        public FevReportLevel reportLevel;



        /**
         * The payload depends on the type. START carries a FevReportInfo, DATA a FevTextBlock or
         * null, END a FevReportProductionMetaData, PAGE_HEADERS_FOOTERS_INFO the headers and
         * footers info, and START_GENERATOR the generator. Page break and terminate messages carry
         * null.
         */
        public FevObject messageObject;

        public String toString()
        {
            return String.format("Message: %s Level Index: %d BlockType: %d Report Level :%s Page Break: %s",
                                    getMessageDescription(messageType), levelIndex, blockType, reportLevel,
                                     pageBreak);
        }

        /**
         * Set true only through the forcePageBreak argument of sendReportTextBlock.
         */
        public boolean pageBreak;  // requests a page break with this block
    }

     /**
      * put and get both use this single pipe.
      */
     private FevPipe<Message> messagePipe;

    /**
     * <p>Report pipe constructor.</p>
     */
    public FevReportPipe()
    {
        messagePipe = new FevPipe<Message>();
    }

    public void put(Message message)
    {
        messagePipe.put(message);
    }
    /**
     * An InterruptedException while taking a message is passed to Log.fatalReportExceptionThrow
     * rather than declared by this method; message stays null if that call returns.
     */
    public Message get()
    {
        Message message = null;

        try
        {
            message = messagePipe.get();
        }
        catch (InterruptedException e)
        {
            Log.fatalReportExceptionThrow("Report pipe was interrupted.");
        }

        return message;
    }

    /**
     * A missing locale is logged as fatal, but the report specification and generator are still
     * filled in afterwards.
     */
    public void sendStartMessage(FevExecutionContext context, FevReportGenerator aReport)
    {
        Message startMessage = new Message();
        startMessage.messageType = MESSAGE_START;
        FevReportInfo reportInfo = new FevReportInfo();
        
        reportInfo.locale = context.getCurrentLocale();

        if (reportInfo.locale == null)
        {
            Log.fatal("Current locale not set in execution context.");
        }

        reportInfo.reportSpecification = context.getReportSpecification();
        reportInfo.report = aReport;
        
        startMessage.messageObject = reportInfo;
        put(startMessage);
    }

    /**
     * Level index and block type are set to -1 because an end message belongs to no block.
     */
    public void sendEndMessage(FevReportProductionMetaData reportProductionMetaData)
    {
        Message endMessage = new Message();
        endMessage.messageType = MESSAGE_END;
        endMessage.messageObject = reportProductionMetaData;
        endMessage.levelIndex = -1;
        endMessage.blockType = -1;

        put(endMessage);
    }

    /**
     * Uses the same -1 markers as the end message but has no payload.
     */
    public void sendTerminateMessage()
    {
        Message endMessage = new Message();
        endMessage.messageType = MESSAGE_TERMINATE_REPORT;
        endMessage.messageObject = null;
        endMessage.levelIndex = -1;
        endMessage.blockType = -1;

        put(endMessage);
    }
    public void sendPageBreakMessage()
    {
        sendPageBreakMessage(false);
    }
    /**
     * Sends a page break that is not tied to a level. For example, sendPageBreakMessage() gives
     * level index -1 and block type -1, while sendPageBreakMessage(true) gives level index -1 and
     * block type 1.
     */
    public void sendPageBreakMessage(boolean whole)
    {
        Message pageBreakMessage = new Message();
        pageBreakMessage.messageType = MESSAGE_PAGE_BREAK;
        pageBreakMessage.messageObject = null;
        pageBreakMessage.levelIndex =  -1;
        // For page breaks, the block type field holds the whole flag: 1 when whole and -1
        // otherwise.
        pageBreakMessage.blockType =  whole? 1
                                           : -1;

        put(pageBreakMessage);
    }

    /**
     * Builds a whole page break (block type 1) for the given level but does not send it, so the
     * caller must put it on a pipe.
     */
    public static Message getPageBreakMessage(int levelIndex)
    {
        Message pageBreakMessage = new Message();
        pageBreakMessage.messageType = MESSAGE_PAGE_BREAK;
        pageBreakMessage.messageObject = null;
        pageBreakMessage.levelIndex =  levelIndex;
        pageBreakMessage.blockType =  1;

        return pageBreakMessage;
    }

    /**
     * Same encoding as the one-argument form, but the page break records the given level index
     * instead of -1.
     */
    public void sendPageBreakMessage(boolean whole, int levelIndex)
    {
        Message pageBreakMessage = new Message();
        pageBreakMessage.messageType = MESSAGE_PAGE_BREAK;
        pageBreakMessage.messageObject = null;
        pageBreakMessage.levelIndex =  levelIndex;
        pageBreakMessage.blockType =  whole? 1
                                           : -1;

        put(pageBreakMessage);
    }

    public void sendReportTextBlock(int levelIndex, FevReportLevel reportLevel,
                                    int blockType, FevTextBlock textBlock)
    {
        sendReportTextBlock(levelIndex, reportLevel, blockType, textBlock, false);
    }
    public void sendReportTextBlock(int levelIndex, FevReportLevel reportLevel,
                                    int blockType, FevTextBlock textBlock, boolean forcePageBreak)
    {
        // A null block is only logged here; the message is still built and put.
        if ( textBlock == null )
        {
            Log.fatal("Null report data block being sent to paginator");
        }

        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_DATA;
        dataMessage.levelIndex = levelIndex;
        dataMessage.reportLevel = reportLevel;
        dataMessage.blockType = blockType;
        dataMessage.messageObject = textBlock;
        dataMessage.pageBreak = forcePageBreak;

        put(dataMessage);
    }
    /**
     * Only the type and payload are set, so the level index and block type stay 0 and reportLevel
     * stays null.
     */
    public void sendReportTextBlock(FevTextBlock reportTextBlock)
    {
        if ( reportTextBlock == null )
        {
            Log.fatal("Null report buffer data being sent to writer");
        }

        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_DATA;
        dataMessage.messageObject = reportTextBlock;

        put(dataMessage);
    }

    public void sendReportPageHeadersFootersInfo
                          (FevReportPageHeadersFootersInfo reportPageHeadersFootersInfo)
    {
        if ( reportPageHeadersFootersInfo == null )
        {
            Log.fatal("Null page header block list being sent to paginator");
        }

        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_PAGE_HEADERS_FOOTERS_INFO;
        dataMessage.levelIndex = -1;
        dataMessage.blockType = -1;
        dataMessage.messageObject = reportPageHeadersFootersInfo;

        put(dataMessage);
    }
    /**
     * Sends a DATA message with a null payload; levelType is stored in the block type field.
     */
    public void sendEmptyBlock( int levelIndex, int levelType)
    {
        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_DATA;
        dataMessage.levelIndex = levelIndex;
        dataMessage.blockType = levelType;
        dataMessage.messageObject = null;

        put(dataMessage);
    }
     /**
      * Carries the generator itself as payload, and its level index and block type stay 0.
      */
     public void sendStartGeneration( FevReportGenerator reportGenerator )
    {
        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_START_GENERATOR;
        dataMessage.messageObject = reportGenerator;


        put(dataMessage);
    }

     /**
      * Closes a START_GENERATOR message and has no payload.
      */
     public void sendEndGeneration()
    {
        Message dataMessage = new Message();
        dataMessage.messageType = MESSAGE_END_GENERATOR;


        put(dataMessage);
    }
}
