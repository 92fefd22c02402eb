package com.lanrevel.report.compactor;

import com.lanrevel.object.FevStringable;
import com.lanrevel.report.generator.FevAbstractReportStage;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportInfo;
import com.lanrevel.report.generator.FevReportPipe;
import com.lanrevel.text.FevString;

import java.util.LinkedList;

/**
 * The base class for the FevReportCompactor classes. These classes are used by the Report Engine to
 * apply compacting rules to Group Header, Detail and Total report procedures. These rules
 * include features such as suppressing Group Footers for Groups with no detail.
 */
public abstract class FevAbstractReportCompactor extends FevAbstractReportStage implements
        FevStringable
{

	protected FevReportGenerator report;
    /**
     * Messages are added with addFirst, so the newest message is at the front and the oldest at
     * the end.
     */
    protected LinkedList<FevReportPipe.Message> delayStore;
    protected boolean delayed;
    protected int detailCount;

    public FevAbstractReportCompactor(FevReportGenerator reportMainSection,
            FevAbstractReportStage nextStage)
    {
        super(reportMainSection, nextStage);
        //		setup report stage
        delayStore = new LinkedList<FevReportPipe.Message>();
        delayed = false;
        detailCount = 0;
        setStageName(new FevString("Abstract compactor"));
    }

    /**
     * report stays null until the start message arrives, so subclasses must not read it before
     * then.
     */
    @Override
    protected void handleStartMessage(FevReportInfo stageInfo)
    {
		// cache report variable for use by subclasses
		this.report = stageInfo.report;
    }

    //Protected sendDelayStore method - sends any unsent messages to the report pipe
    //Helper function for the handleDataMessage method
    protected void sendDelayStore()
    {
        // Removing from the end sends messages in arrival order. Example: a header then a detail
        // added with addFirst gives [detail, header], and removeLast sends the header first.
        while (delayStore.size() > 0)
        {
            FevReportPipe.Message message = delayStore.removeLast();
            getReportPipeOut().put(message);
        }
    }

    protected void emptyDelayStore()
    {
        delayStore.clear();
    }

    /**
     * Drops messages from the newest end while their levelIndex is at least level. It stops at the
     * first message from a more major level, which stays stored.
     */
    protected void emptyDelayStore(int level)
    {
        if (delayStore.size() == 0)
        {
            return;
        }
        while (delayStore.getFirst().levelIndex >= level)
        {
            delayStore.removeFirst();
            if (delayStore.size() == 0)
            {
                return;
            }
        }
    }
}
