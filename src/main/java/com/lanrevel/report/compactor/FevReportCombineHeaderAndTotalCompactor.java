/*
 * Pipeline stage that holds back a header (type 102) whose level asks for header and footer to be
 * combined when it has no detail. Held messages are released in arrival order by the next detail
 * (104), by a non-combining header, or by a total (103) that does not meet the combine condition;
 * the releasing message follows them. detailCount counts details since the previous total and is
 * reset at each total, so the combine test only sees the current group.
 */
package com.lanrevel.report.compactor;

import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportCombineHeaderAndTotalCompactor extends FevAbstractReportCompactor
{

    public FevReportCombineHeaderAndTotalCompactor(FevReportGenerator reportMainSection,
            FevAbstractReportStage nextStage)
    {
        super(reportMainSection, nextStage);
        setStageName(new FevString("Combine Header and Total Compactor"));
    }

    @Override
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        int blockType = message.blockType;

        switch (blockType)
        {
            // header block
            case 102:
                // Only the header's own level flag decides whether to start holding; a
                // non-combining header flushes earlier held messages first.
                if (message.reportLevel != null
                        && message.reportLevel.isHeaderAndFooterCombinedIfNoDetail())
                {
                    delayed = true;
                    delayStore.addFirst(message);
                }
                else
                {
                    if (delayed)
                    {
                        sendDelayStore();
                        delayed = false;
                    }
                    getReportPipeOut().put(message);
                }
                break;

            // total block
            case 103:
                // Combining needs a held header, zero details since the last total, and the
                // total's level also set to combine.
                if (delayed && detailCount == 0 && message.reportLevel != null
                        && message.reportLevel.isHeaderAndFooterCombinedIfNoDetail())
                {
                    delayStore.addFirst(message);
                    sendCombinedHeaderAndTotal();
                    delayed = false;
                }
                else
                {
                    if (delayed)
                    {
                        sendDelayStore();
                        delayed = false;
                    }
                    getReportPipeOut().put(message);
                }
                // Reset on every total, whichever branch ran.
                detailCount = 0;
                break;

            // detail block
            case 104:
                detailCount++;
                // A detail shows the group is not empty, so the held header goes out ahead of it.
                if (delayed)
                {
                    sendDelayStore();
                    delayed = false;
                }

                getReportPipeOut().put(message);
                break;
            // Unknown block types are logged and dropped.
            default:
                Log.fatal("invalid block blockType " + blockType);
        }
    }

    private void sendCombinedHeaderAndTotal()
    {
        Log.fatal("sendCombinedHeaderAndTotal not implemented yet in FevReportCombineHeaderAndTotalCompactor");
    }
}
