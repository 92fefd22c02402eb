/*
 * Pipeline stage that holds back a header (type 102) whose level asks for header and detail to be
 * combined, together with any details (104) that follow it, until a total (103) arrives. At the
 * total, held messages are forwarded in arrival order, since the store is filled with addFirst and
 * drained with removeLast, and then the total itself. detailCount counts details since the last
 * total and is reset there.
 */
package com.lanrevel.report.compactor;

import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportCombineHeaderAndDetailCompactor extends FevAbstractReportCompactor
{

    public FevReportCombineHeaderAndDetailCompactor(FevReportGenerator reportMainSection,
            FevAbstractReportStage nextStage)
    {
        super(reportMainSection, nextStage);

        setStageName(new FevString("Combine Header and Detail Compactor"));
    }

    @Override
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        int blockType = message.blockType;

        switch (blockType)
        {
            // header block
            case 102:
                // A combining header starts or extends the delay; a non-combining one first
                // releases anything held so output order matches input order.
                if (message.reportLevel != null
                        && message.reportLevel.isHeaderAndDetailCombinedIfOneDetail())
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
            // detail block
            case 104:
                // Counted whether or not the stage is delaying, so a total sees every detail since
                // the previous total.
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
            // total block
            case 103:
                if (delayed && detailCount == 1)
                {
                    sendCombinedHeaderAndDetail();
                }
                // Runs even when nothing is held, because sendDelayStore on an empty store sends
                // nothing.
                sendDelayStore();
                delayed = false;
                detailCount = 0;
                getReportPipeOut().put(message);
                break;
            // Any other block type is only logged and is not passed downstream.
            default:
                Log.fatal("invalid block blockType " + blockType);
               
        }
    }

    private void sendCombinedHeaderAndDetail()
    {
        Log.fatal("sendCombinedHeaderAndDetail is not implemented yet in FevReportCombineHeaderAndDetailCompactor.");
    }
}
