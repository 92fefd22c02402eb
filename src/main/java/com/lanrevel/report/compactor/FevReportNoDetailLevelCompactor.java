/*
 * Pipeline stage that holds a header whose level is suppressed when it has no detail, and then
 * holds every later header, total and detail in one delay store. compactionLevel records the
 * smallest level index held. When the total at that level arrives, the held messages and the total
 * are forwarded in arrival order if detailCount is positive, or all discarded if it is zero; then
 * the counter, the delay flag and compactionLevel reset. Messages that arrive while nothing is
 * held pass straight through.
 */
package com.lanrevel.report.compactor;

import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

/**
 * This stage of the pipeline causes headers and footers to only be printed if
 * there is detail associated with them
 *
 */
public class FevReportNoDetailLevelCompactor extends FevAbstractReportCompactor
{
    /**
     * Smallest level index whose header is held; Integer.MAX_VALUE means no level is held.
     */
    private int compactionLevel;
    private boolean pageBreakWithHeader;

    public FevReportNoDetailLevelCompactor(FevReportGenerator mainSection,
            FevAbstractReportStage nextStage)
    {
        super(mainSection, nextStage);

        /*
         * Here is the setup of this stage.
         */
        pageBreakWithHeader = false;
        setStageName(new FevString("No Detail Level Compactor"));
        compactionLevel = Integer.MAX_VALUE;
    }

    @Override
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        FevTextBlock reportTextBlock = (FevTextBlock) message.messageObject;
        int levelIndex = message.levelIndex;
        int blockType = message.blockType;
        switch (blockType)
        {
            // header block
            case 102:
                // && binds tighter than ||, so any header is held while delaying, even from a
                // level without the suppress flag.
                if (message.reportLevel != null && message.reportLevel.isSuppressLevelIfNoDetail()
                        || delayed)
                {
                    delayed = true;
                    delayStore.addFirst(message);

                    // record the compactionLevel for use with total blocks
                    // that either appear or don't appear
                    if (levelIndex < compactionLevel)
                    {
                        compactionLevel = levelIndex;
                    }
                }
                else
                {
                    getReportPipeOut().put(message);
                }
                break;

            // total block
            case 103:
                // Example: header L0 held, header L1 held, total L1 held, no detail; total L0 then
                // matches, detailCount is 0, and nothing of that group, the L0 total included, is
                // sent.
                if (levelIndex == compactionLevel && delayed)
                {
                    if (detailCount > 0)
                    {
                        sendDelayStore();
                        getReportPipeOut().put(message);
                    }
                    else
                    {
                        emptyDelayStore();
                    }
                    detailCount = 0;
                    delayed = false;
                    compactionLevel = Integer.MAX_VALUE;
                }
                else if (delayed)
                {
                    // Totals of more minor levels wait with their headers, so they are dropped or
                    // sent together.
                    delayStore.addFirst(message);
                }
                else
                {
                    getReportPipeOut().put(message);
                }

                break;

            // detail block
            case 104:
                // Counted even when not delaying; the counter is reset only when a delay ends.
                detailCount++;

                if (delayed)
                {
                    delayStore.addFirst(message);
                }
                else
                {
                    getReportPipeOut().put(message);
                }
                break;
            default:
                Log.fatal("invalid block blockType " + blockType);
        }
    }
}
