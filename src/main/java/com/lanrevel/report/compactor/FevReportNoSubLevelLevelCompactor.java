/*
 * Pipeline stage that holds a header whose level is suppressed when it has no sub-level, marking
 * that level in delayedFlags. A later header or detail from a deeper level releases everything
 * held, in arrival order, before itself. If the held level's own total comes first, its held
 * messages are removed from the store and neither they nor the total are sent. Level index 0 is
 * treated as most major.
 */
package com.lanrevel.report.compactor;

import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevArray;
import com.lanrevel.util.Log;

public class FevReportNoSubLevelLevelCompactor extends FevAbstractReportCompactor
{
    /**
     * Per-level delay markers indexed by level; a level with no stored flag counts as not delayed.
     */
    FevArray<Boolean> delayedFlags;

    public FevReportNoSubLevelLevelCompactor(FevReportGenerator mainSection,
            FevAbstractReportStage nextStage)
    {
        super(mainSection, nextStage);

        setStageName(new FevString("No Sub Level Compactor"));
        delayedFlags = new FevArray<Boolean>();
    }

    @Override
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        int levelIndex = message.levelIndex;
        int blockType = message.blockType;

        switch (blockType)
        {
            // header block
            case 102:
                if (message.reportLevel != null
                        && message.reportLevel.isSuppressLevelIfNoSubLevel())
                {
                    delayedFlags.set(levelIndex, true);
                    delayStore.addFirst(message);
                }
                else
                {
                    // A header from a non-suppressed level deeper than a held one proves that
                    // level has a sub-level, so the store is released and flags above this level
                    // cleared.
                    if (isMoreMajorLevelDelayed(levelIndex))
                    {
                        sendDelayStore();
                        removeDelays(levelIndex);
                    }
                    getReportPipeOut().put(message);
                }
                break;

            // total block
            case 103:
                if (delayedFlags.get(levelIndex) != null && delayedFlags.get(levelIndex))
                {
                    // Removes entries from the most recent end while their level is this one or
                    // deeper, stopping at the first more major entry. Example: store holds header
                    // L1 (newest) then header L0; total L1 removes header L1 and keeps header L0.
                    emptyDelayStore(levelIndex);
                    delayedFlags.set(levelIndex, false);
                }
                else
                {
                    if (isMoreMajorLevelDelayed(levelIndex))
                    {
                        // Held so it is released or discarded together with the delayed major
                        // level.
                        delayStore.addFirst(message);
                    }
                    else
                    {
                        getReportPipeOut().put(message);
                    }
                }
                break;

            // detail block
            case 104:
                // Clears the flags of this and more major levels, then sends the held messages in
                // arrival order ahead of the detail.
                removeDelays(levelIndex + 1);
                sendDelayStore();
                getReportPipeOut().put(message);
                break;
            default:
                Log.fatal("invalid block blockType " + blockType);
        }
    }

    /**
     * True when any level with an index smaller than the given one is flagged as delayed.
     */
    private boolean isMoreMajorLevelDelayed(int level)
    {
        for (int i = 0; i < level; i++)
        {
            if (delayedFlags.get(i) != null && delayedFlags.get(i))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears flags for indices 0 to level−1; callers pass levelIndex to clear only more major
     * levels, or levelIndex + 1 to include the level itself.
     */
    private void removeDelays(int level)
    {
        for (int i = 0; i < level; i++)
        {
            delayedFlags.set(i, false);
        }
    }
}
