/*
 * A pipeline stage that turns report messages into written report data through a data writer. The
 * start message, but only when the program runs centrally, takes the data writer from the report
 * specification and the page graphics from the report, then opens the first page. Later messages
 * use those two fields. Data messages write text blocks, page breaks open new pages with the same
 * graphics, and the end message writes the production metadata and closes the writer. The start
 * message must therefore come before any other message this stage handles.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fevmain.FevMain;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.readwrite.FevReportDataWriter;
import com.lanrevel.util.Log;

//===========================================================================
public class FevReportWriter extends FevAbstractReportStage {
//===========================================================================
    private FevReportDataWriter reportDataWriter;
    /**
     * Captured once at start and passed to every startPage call, so each page of one report gets
     * the same page graphics.
     */
    private FevPageGraphics     reportPageGraphics;
    //-----------------------------------------------------------------------
    public FevReportWriter(                              FevReportGenerator mainSection                ) {
    //-----------------------------------------------------------------------
        super(mainSection, null);
        stageName = new FevString("Report writer");
    }

    //-----------------------------------------------------------------------
    public FevReportData getReportData() {
    //-----------------------------------------------------------------------
        return reportDataWriter.getReportData();
    }
    //-----------------------------------------------------------------------
    @Override
    protected void handleStartMessage(                   FevReportInfo               reportInfo      ) {
    //-----------------------------------------------------------------------
        if (FevMain.getFevMain().isCentralExecution()) {
            // Both fields are set only inside this central-execution branch and otherwise keep
            // their previous value (null on a new stage).
            reportDataWriter = reportInfo.reportSpecification.getReportDataWriter();
            reportPageGraphics = reportInfo.report.getPageGraphics();

            // Only the first page opens here; each later page opens on a page-break message.
            reportDataWriter.startPage(reportPageGraphics);
        }
    }
    //-----------------------------------------------------------------------
    @Override
    protected void handleEndMessage(                              FevReportPipe.Message      message                    ) {
    //-----------------------------------------------------------------------
        if (!(message.messageObject instanceof FevReportProductionMetaData)) {
            // An end message must carry production metadata; any other object type is reported as
            // fatal with its class name.
            Log.fatalReportExceptionThrow("Expecting FevReportProductionMetaData. Found: %s", message.messageObject.getClass());
        }

        FevReportProductionMetaData reportProductionMetaData = (FevReportProductionMetaData) message.messageObject;

        // The metadata is written before the writer closes, so it becomes part of the written
        // report data.
        reportDataWriter.writeMetaData(reportProductionMetaData);

        if (reportDataWriter != null)
            reportDataWriter.close();
    }
    //-----------------------------------------------------------------------
    public void setReportData(FevReportData reportData) {
    //-----------------------------------------------------------------------
        if (reportDataWriter != null)
            reportDataWriter.setReportData(reportData);
    }
    //-----------------------------------------------------------------------
    @Override
    protected void handleTerminateMessage(                        FevReportPipe.Message      message                    ) {
    //-----------------------------------------------------------------------
        reportDataWriter.close();
    }
    //-----------------------------------------------------------------------
    @Override
    protected void handleDataMessage(                             FevReportPipe.Message      message                    ) {
    //-----------------------------------------------------------------------
        FevTextBlock textBlock = (FevTextBlock) message.messageObject;

        // A data message is expected to carry a text block; any other object type makes this cast
        // throw ClassCastException.
        reportDataWriter.writeTextBlock(textBlock);
    }
    @Override
    protected void handlePageBreakMessage(                        FevReportPipe.Message      message                    ) {
        // A page break opens a new page with the same graphics captured at start, never new
        // graphics per page.
        reportDataWriter.startPage(reportPageGraphics);
    }
}
