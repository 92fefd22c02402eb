package com.lanrevel.report.compactor;

import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Pipeline stage that passes headers and details through unchanged and decides, per total, whether
 * to forward it or replace it with an empty block. detailCount is never reset, so subtracting the
 * value recorded at a level's header yields the number of details inside that level.
 */
public class FevReportDetailTotalCompactor extends FevAbstractReportCompactor
{
    /**
     * Level index to running detail count at that level's latest header; a repeated header at the
     * same level overwrites it.
     */
    private final Map<Integer, Integer> detailsAtHeader = new HashMap<>();

    public FevReportDetailTotalCompactor(FevReportGenerator reportMainSection,
            FevAbstractReportStage nextStage)
    {
        super(reportMainSection, nextStage);
        setStageName(new FevString("Total Compactor"));
    }

    @Override
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        /*
         * We are interested in the Total Blocks
         */
        int levelIndex = message.levelIndex;
        int blockType = message.blockType;
        switch (blockType)
        {
            // header block
            case 102:
                // Each level records the running detail count at its header.
                detailsAtHeader.put(levelIndex, detailCount);
                getReportPipeOut().put(message);
                break;

            // detail block
            case 104:
                detailCount++;
                getReportPipeOut().put(message);
                break;

            // total block
            case 103:
                /*
                 * A suppressed total is replaced by an empty block
                 */
                int levelDetails = detailCount - detailsAtHeader.getOrDefault(levelIndex, 0);
                // Example: header L0 at count 0, three details, header L1 at count 3, one detail
                // (count 4). Total L1 gives 4−3=1 and is replaced if its level suppresses on one
                // or no detail; total L0 gives 4−0=4 and is forwarded. A level with no recorded
                // header falls back to 0, so every detail seen so far counts.
                boolean compactFooterOne = (message.reportLevel != null
                        && message.reportLevel.isSuppressFooterIfOneOrNoDetail() && levelDetails <= 1);
                boolean compactFooterZero = (message.reportLevel != null
                        && message.reportLevel.isSuppressFooterIfNoDetail() && levelDetails == 0);

                // Either suppression rule alone is enough to replace the total.
                boolean compactFooter = compactFooterOne || compactFooterZero;

                if (!compactFooter)
                {
                    getReportPipeOut().put(message);
                }
                else
                {
                    // use an empty block of the same type as the block
                    getReportPipeOut().sendEmptyBlock(levelIndex, 103);
                }
                break;
            default:
                Log.fatal("invalid block blockType " + blockType);
        }
    }
}
