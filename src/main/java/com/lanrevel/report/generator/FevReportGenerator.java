/*
 * Drives one report run. It builds a chain of seven stages, each on its own thread, feeds messages
 * into the first stage, and waits for the writer at the end of the chain. generate sends, in
 * order: start, page header/footer info, start of generation, whatever the grand level produces,
 * end of generation, and finally end with the production metadata. The volatile finished flag is
 * shared with terminateReport: once that method has set it, generate neither waits for the writer
 * nor sends a status. After a normal join, the writer's report data goes into the execution
 * context and 1 is sent to the report statement; an interrupted join sends 2.
 */
package com.lanrevel.report.generator;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevSlaveThread;
import com.lanrevel.fev.FevFormAndFormStackCache;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeadersFootersInfo;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.report.compactor.FevReportCombineHeaderAndDetailCompactor;
import com.lanrevel.report.compactor.FevReportCombineHeaderAndTotalCompactor;
import com.lanrevel.report.compactor.FevReportDetailTotalCompactor;
import com.lanrevel.report.compactor.FevReportNoDetailLevelCompactor;
import com.lanrevel.report.compactor.FevReportNoSubLevelLevelCompactor;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * This is the main section to the report generator
 */
public class FevReportGenerator extends FevObject
{
    private FevString reportName;
    private FevPageFormat pageFormat;
    private FevReportStatement reportStatement;

    /**
     * Level kinds that are compared against a message's blockType. The paginator starts a new page
     * only for BOTTOM_LEVEL breaks.
     */
    public static final int INTERMEDIATE_LEVEL = 0;
    public static final int BOTTOM_LEVEL = 1;

    private FevReportPageHeadersFootersInfo reportPageHeadersFootersInfo;

    private FevString reportFileName;

    /**
     * Input pipe of the first pipeline stage, set by initializeReportPipeLine. Both generate and
     * terminateReport write to it.
     */
    private FevReportPipe rp;
    /**
     * Thread running the writer, the last stage. generate joins it to wait for the end of the
     * chain.
     */
    private FevSlaveThread writerThread;
    private FevReportWriter reportWriter;
    private FevReportPaginator reportPaginator;

    //This is to keep track of whether the last message sent to this was an end, or terminate message.
    private volatile boolean finished = false;
    /**
     * Only stored and returned here; no code in this class reads it.
     */
    private volatile boolean interrupted = false;
    protected int sectionLevel = 0;

    private FevReportSectionedLevel grandLevel;
    private FevFormAndFormStackCache formAndFormStackCache;


    /**
     * Takes the page format, the header/footer info and the name from the statement. It also sets
     * up the grand level with a back-reference to this generator, so the level is ready before
     * generate runs.
     */
    public FevReportGenerator(FevReportStatement reportStatement, FevExecutionContext executionContext)
    {
        pageFormat = reportStatement.getPageFormat();
        reportPageHeadersFootersInfo = reportStatement.getReportPageHeadersFootersInfo(this);

        reportName = reportStatement.getReportNameForEnglish();

        this.reportStatement = reportStatement;
        grandLevel = reportStatement.getGrandLevel(this, executionContext);
        grandLevel.setReportGenerator(this);
        grandLevel.setUpForGeneration();
    }

    public FevReportStatement getReportStatement()
    {
        return reportStatement;
    }

    public FevPageGraphics getPageGraphics()
    {
        return getReportStatement().getReportHeaderClause().getReportPageGraphics();
    }

    public FevPageFormat getPageFormat()
    {
        return pageFormat;
    }

    public void setPageFormat(FevPageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }

    public void setReportName(FevString reportName)
    {
        this.reportName = reportName;
    }

    public int getCharactersPerLine()
    {
        return pageFormat.getNumberNominalCharactersPerLine();
    }

    public FevString getReportName()
    {
        return reportName;
    }

    public FevReportWriter getReportWriter()
    {
        return reportWriter;
    }

    public FevFormAndFormStackCache getFormAndFormStackCache()
    {
        return formAndFormStackCache;
    }

    public void generate(FevExecutionContext executionContext)
    {
        Log.logIfReportDebugOn("Report generator starting to execute: %s", executionContext.getReportSpecification().getBaseReportName());
        //set edit messages here...
        FevReportProductionMetaData reportProductionMetaData = new FevReportProductionMetaData( new FevTimestamp());
        executionContext.setReportProductionMetaData( reportProductionMetaData);
        executionContext.addEditingMessages( FevEditingMessages.NO_MESSAGE);

        // Has to come before any send, because it creates rp and starts the stage threads.
        initializeReportPipeLine();

        rp.sendStartMessage(executionContext, this);
        // The header/footer info is sent straight after start because the paginator stores it from
        // this message and needs it at its first page break.
        rp.sendReportPageHeadersFootersInfo(reportStatement.getReportPageHeadersFootersInfo(this));

        // In debug mode a stopwatch named "`WHOLE REPORT" is pushed here and popped under the same
        // name at the end, so the two names must match.
        if( Log.isReportDebugFlag())
        {
            executionContext.setDefinitionStatsActivated(true);
            executionContext.pushStopWatch( new FevString("`WHOLE REPORT"));
        }

        rp.sendStartGeneration(this);
        // The report level is raised only around the grand level's generation and lowered right
        // after it.
        executionContext.incrementReportLevel();
        executionContext.setReportLevelIterationCount(0);
        grandLevel.generate( rp, executionContext);
        executionContext.decrementReportLevel();
        rp.sendEndGeneration();

        FevEditingMessages editingMessages = executionContext.getEditingMessages(); // editing messages while in level...
        reportProductionMetaData = executionContext.getReportProductionMetaData();    // current data can change
        reportProductionMetaData.addEditingMessages( editingMessages);              // transfer these messages to meta data
        FevEditingMessages reportEditingMessages = executionContext.getReportEditingMessages();
        reportProductionMetaData.addEditingMessages( reportEditingMessages);
        reportProductionMetaData.setEndTime(new FevTimestamp());                    // time tag
        executionContext.removeEditingMessages();               // erase all the local execution message detritus
        Log.logIfReportDebugOn("Report generator sending end message: %s", executionContext.getReportSpecification().getBaseReportName());
        // The end message travels down the chain to the writer; the join below waits for the
        // writer's thread to end.
        rp.sendEndMessage(reportProductionMetaData);            // all done notice

        boolean errorCondition = false;
        // Skipped when terminateReport has already run; in that case this method does no join and
        // sends no status signal.
        if (!finished)
        {
            try
            {
                writerThread.join();           //Wait for the writer thread to finish.
            }
            catch (InterruptedException ie)
            {
                // An interrupted wait counts as an error: status 2 is sent instead of 1, and the
                // writer's data is not read.
                Log.fatalReportExceptionThrow("Report Thread interrupted");
                errorCondition = true;
            }
            finished = true;

            if( errorCondition)
            {
                getReportStatement().sendControlInteger(2);
                Log.logIfReportDebugOn("Report had an error.");

            }
            else
            {
                // Read only after the join has returned.
                executionContext.setReportData(reportWriter.getReportData());
                getReportStatement().sendControlInteger(1);
                Log.logIfReportDebugOn("Report completed normally");
            }
        }

        if( Log.isReportDebugFlag())
        {
            executionContext.popStopWatch( new FevString( "`WHOLE REPORT"));
            executionContext.dumpDefinitionEvaluationStats();
        }
    }

    //Set up the report pipeline: each stage runs in its own thread and feeds the next one.
    private void initializeReportPipeLine()
    {
        // The central instance session comes from the current thread and is passed to every stage
        // thread. Its description, wrapped in angle brackets, is added to the thread names.
        FevCentralInstanceSession instanceSession = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getCentralSession();
        FevString description = new FevString("<").concat(instanceSession.getDescription()).concat(">"); //Used for Thread names
        // Stages are constructed from the writer backwards because each constructor needs the next
        // stage's input pipe. The resulting order is generator, no-sub-level compactor,
        // no-detail-level compactor, detail/total compactor, header/total combiner, header/detail
        // combiner, paginator, writer.
        reportWriter = new FevReportWriter(this);
        reportPaginator = new FevReportPaginator(this, reportWriter);
        FevReportCombineHeaderAndDetailCompactor reportCombineHeaderAndDetailCompactor = new FevReportCombineHeaderAndDetailCompactor(this, reportPaginator);
        FevReportCombineHeaderAndTotalCompactor reportCombineHeaderAndTotalCompactor = new FevReportCombineHeaderAndTotalCompactor(this, reportCombineHeaderAndDetailCompactor);
        FevReportDetailTotalCompactor reportDetailTotalCompactor = new FevReportDetailTotalCompactor(this, reportCombineHeaderAndTotalCompactor);
        FevReportNoDetailLevelCompactor reportNoDetailLevelCompactor = new FevReportNoDetailLevelCompactor(this, reportDetailTotalCompactor);
        FevReportNoSubLevelLevelCompactor reportNoSubLevelLevelCompactor = new FevReportNoSubLevelLevelCompactor(this, reportNoDetailLevelCompactor);

        //At the input to the first reporter stage in the pipeline is the generator
        rp = reportNoSubLevelLevelCompactor.getReportPipeIn();

        writerThread = new FevSlaveThread(instanceSession, reportWriter);
        writerThread.setName("Report Writer Thread " + description);

        Thread reportPaginatorThread = new FevSlaveThread(instanceSession, reportPaginator);
        reportPaginatorThread.setName("Report Paginator Thread " + description);

        Thread reportCombineHeaderAndDetailCompactorThread = new FevSlaveThread(instanceSession, reportCombineHeaderAndDetailCompactor);
        reportCombineHeaderAndDetailCompactorThread.setName("Report Combine Header and Detail Compactor Thread " + description);

        Thread reportCombineHeaderAndTotalCompactorThread = new FevSlaveThread(instanceSession, reportCombineHeaderAndTotalCompactor);
        reportCombineHeaderAndTotalCompactorThread.setName("Report combine Header and Total Compactor Thread " + description);

        Thread reportOneDetailTotalCompactorThread = new FevSlaveThread(instanceSession, reportDetailTotalCompactor);
        reportOneDetailTotalCompactorThread.setName("Report One Detail Total Compactor Thread " + description);

        Thread reportNoDetailLevelCompactorThread = new FevSlaveThread(instanceSession, reportNoDetailLevelCompactor);
        reportNoDetailLevelCompactorThread.setName("Report No Detail Level Compactor Thread " + description);

        Thread reportNoSubLevelLevelCompactorThread = new FevSlaveThread(instanceSession, reportNoSubLevelLevelCompactor);
        reportNoSubLevelLevelCompactorThread.setName("Report No SubLevel Level CompactorThread " + description);

        // All seven threads are started before generate sends its first message into rp.
        writerThread.start();
        reportPaginatorThread.start();
        reportCombineHeaderAndDetailCompactorThread.start();
        reportCombineHeaderAndTotalCompactorThread.start();
        reportOneDetailTotalCompactorThread.start();
        reportNoDetailLevelCompactorThread.start();
        reportNoSubLevelLevelCompactorThread.start();
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted)
    {
        this.interrupted = interrupted;
    }


    /**
     * Synchronized and guarded by finished, so repeated calls send at most one terminate message.
     * Setting finished also makes a later check in generate skip the join and the status signal.
     */
    public synchronized void terminateReport()
    {
        if (!finished)
        {
            rp.sendTerminateMessage();
            finished = true;
        }
    }

}
