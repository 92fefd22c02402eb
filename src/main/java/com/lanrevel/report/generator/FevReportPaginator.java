/*
 * Splits the stream of text blocks into pages by tracking how much height the current page has
 * used. It writes a header at the top of each page, and before each page break it pads with blank
 * one-pixel-high blocks and writes the footer. A block that doesn't fit is moved to a new page.
 * Data and page-break messages are held back by one message in delayedMessage and processed when
 * the next message arrives; the end message flushes the last held message and writes the final
 * footer marked as the last page. The start message and the header/footer info message must both
 * arrive before the first data.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeadersFootersInfo;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.page.FevReportPageFooterBlock;
import com.lanrevel.report.block.page.FevReportPageHeaderBlock;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevReportPaginator extends FevAbstractReportStage
{

    /**
     * Usable page height and width in pixels, taken from the page format in the start message.
     */
    private int pageDataHeight;
    private int pageDataWidth;
    private FevReportPageHeadersFootersInfo reportPageHeadersFootersInfo;


    /**
     * True right after a page break until a block is written. A block that doesn't fit is still
     * written at that point, so an oversized block cannot cause endless page breaks.
     */
    private boolean firstDataOnPage = true;
    /**
     * Makes the first bottom-level page-break message do nothing.
     */
    private boolean firstTimeLevelPageBreak = true;

    //Number of pixels currently printed on this page.
    private int currentPrintedHeight;
    //The height of the page footer.
    private int footerSize = 0;
    /**
     * True until the first page break, which prints a header with no footer or page break before
     * it.
     */
    private boolean firstPageHeader = true;

    /**
     * Starts at 0 and is incremented before each header, so the first page is numbered 1.
     */
    private int pageNumber;
    /**
     * The message held back until the next data, page-break or end message arrives.
     */
    private FevReportPipe.Message delayedMessage = null;
    private FevComplexProperty parameters;
    private FevExecutionContext executionContext;


    public FevReportPaginator(FevReportGenerator mainSection, FevAbstractReportStage nextStage)
    {
        super(mainSection, nextStage);
        stageName = new FevString("Paginator");
        pageNumber = 0;
    }

    public void setParameters(FevComplexProperty parameters)
    {
        this.parameters = parameters;
    }


    protected void handleStartMessage(FevReportInfo reportInfo)
    {
        pageDataHeight = reportInfo.reportSpecification.getPageFormat().getDataHeightInPixels();
        pageDataWidth = reportInfo.reportSpecification.getPageFormat().getDataWidthInPixels();

        FevLocale locale = reportInfo.locale;

        // A new context with the report's locale, used only to render page header and footer
        // blocks.
        executionContext = new FevExecutionContext();
        executionContext.setCurrentLocale(locale);

        // The page counts as full until the first page break resets this. If the report ends with
        // no data, writePageFooter then computes zero padding.
        currentPrintedHeight = pageDataHeight;
    }

    /**
     * The end means we process the last message with the correct footer.
     *
     * @param message
     */
    protected void handleEndMessage(FevReportPipe.Message message)
    {
        // Flushes the held message first, so the final footer, marked as the last page, follows
        // all data. The base class forwards the end message only after this method returns.
        processDelayedMessage();
        writePageFooter(true);
    }

    /**
     * @param message This is the message with Report Page Header and Footers in it.
     */
    protected void handlePageHeadersFootersInfo(FevReportPipe.Message message)
    {
        // Stored and not forwarded, because this override replaces the base class's forwarding.
        reportPageHeadersFootersInfo = (FevReportPageHeadersFootersInfo) message.messageObject;
    }


    /**
     * Processes the previously delayed message and delays this one, inserting a page break first if requested.
     *
     * @param message
     */
    protected void handleDataMessage(FevReportPipe.Message message)
    {
        // Example: for messages A, B and then end, A is held; B's arrival writes A and holds B;
        // end writes B and then the last footer.
        processDelayedMessage();
        if (message.pageBreak)
        {
            // A data message that asks for a page break gets a page-break message for its level,
            // which is run at once, before the data itself is held.
            delayedMessage = FevReportPipe.getPageBreakMessage(message.levelIndex);
            processDelayedMessage();
        }
        delayedMessage = message;
    }

    protected void handlePageBreakMessage(FevReportPipe.Message message)
    {
        processDelayedMessage();
        // Page-break messages are consumed here, not forwarded. The paginator sends its own page
        // breaks downstream from doPageBreak.
        delayedMessage = message;
    }


    private void processDelayedMessage()
    {
        if (delayedMessage != null)
        {
            FevTextBlock reportTextBlock;

            switch (delayedMessage.messageType)
            {

                case 1:
                    reportTextBlock = (FevTextBlock) delayedMessage.messageObject;
                    handleData(reportTextBlock);
                    break;
                case 8:
                    // Only bottom-level breaks start a new page; page-break messages of other
                    // block types are dropped.
                    if (delayedMessage.blockType == FevReportGenerator.BOTTOM_LEVEL)
                    {
                        if (firstTimeLevelPageBreak)
                        {
                            //We don't do a page break at the very beginning of the report.
                            firstTimeLevelPageBreak = false;
                        }
                        else
                        {
                            doPageBreak();
                            firstTimeLevelPageBreak = false;
                        }
                    }
                    break;
                default:
                    Log.fatal("Unexpected message type in paginator. " + delayedMessage.messageType);
                    break;
            }
        }
    }

    private void handleData(FevTextBlock reportTextBlock)
    {
        // The first data message starts page 1, which prints the header with no footer before it.
        if (firstPageHeader)
        {
            //We have to print the first header...
            doPageBreak();
            firstPageHeader = false;
        }

        // Example: with data height 60, footer 2 and 3 already printed, 55 pixels remain. A null
        // block returns after this point, but it has still triggered the first header.
        int heightRemaining = pageDataHeight - currentPrintedHeight - footerSize;
        // There is no data block, so we return
        if (reportTextBlock == null)
        {
            return;
        }

        int blockHeight = reportTextBlock.getSizeInPixels().getHeight();
        // A block that fits is written. A block that doesn't fit is written anyway if it is the
        // first on its page; otherwise a new page is started.
        if (blockHeight <= heightRemaining)
        {
            //The block fits on the current page.
            writeDataBlock(reportTextBlock);
        }
        else if (firstDataOnPage)
        {
            //Oops, can't split the block, need to write it.
            writeDataBlock(reportTextBlock);
        }
        else
        {
            //Start a new page and try again.
            doPageBreak();
            // After doPageBreak, firstDataOnPage is true, so this recursion ends after at most one
            // more page break.
            handleData(reportTextBlock);
        }
    }

    private void writeDataBlock(FevTextBlock reportTextBlock)
    {
        // rpOut is used without a null check, so the paginator needs a next stage.
        rpOut.sendReportTextBlock(reportTextBlock);
        currentPrintedHeight += reportTextBlock.getSizeInPixels().getHeight();
        firstDataOnPage = false;
    }

    private void splitBlock(FevTextBlock reportTextBlock)
    {
        Log.fatal("Split block not implemented yet in FevReportPaginator");
    }

    private void doPageBreak()
    {
        pageNumber++;

        // The footer and page-break message close the previous page; they are skipped only before
        // page 1.
        if (!firstPageHeader)
        {
            //Print page footer, if we've printed a header.
            writePageFooter(false);
            sendPageBreak();
        }

        // The header is rendered with the new page number and sent, and its height becomes the
        // page's starting height, or 0 if there is no header.
        FevReportPageHeaderBlock reportPageHeaderBlock = reportPageHeadersFootersInfo.getFirstPageHeaderBlock();
        if (reportPageHeaderBlock != null)
        {
            reportPageHeaderBlock.setPageNumber(pageNumber);
            FevTextBlock reportTextBlock = reportPageHeaderBlock.getReportTextBlock(executionContext);
            rpOut.sendReportTextBlock(reportTextBlock);
            currentPrintedHeight = reportTextBlock.getSizeInPixels().getHeight();
        }
        else
        {
            currentPrintedHeight = 0;
        }

        // The footer is rendered here only to measure footerSize. writePageFooter renders it again
        // and sends it when the page closes.
        FevReportPageFooterBlock reportPageFooterBlock = reportPageHeadersFootersInfo.getFirstPageFooterBlock();
        if (reportPageFooterBlock != null)
        {
            reportPageFooterBlock.setPageNumber(pageNumber);
            FevTextBlock reportTextBlock = reportPageFooterBlock.getReportTextBlock(executionContext);
            footerSize = reportTextBlock.getSizeInPixels().getHeight();
        }
        else
        {
            footerSize = 0;
        }

        firstPageHeader = false;
        firstDataOnPage = true;

    }

    /**
     * Pads the page with blank blocks of height 1 so the footer lands at the bottom. Example: with
     * data height 60, 50 printed and footer 2, it sends 8 blanks. No padding is sent when nothing
     * is on the page or when linesLeft is zero or negative. Without a footer block nothing is
     * written at all.
     */
    private void writePageFooter(boolean lastPage)
    {
        FevReportPageFooterBlock reportPageFooterBlock = reportPageHeadersFootersInfo.getFirstPageFooterBlock();
        if (reportPageFooterBlock != null)
        {
            reportPageFooterBlock.setLastPageSwitch(lastPage);

            //Have to print blank lines to move the footer to the last line.
            int linesLeft = pageDataHeight - currentPrintedHeight - footerSize;
            if (currentPrintedHeight > 0)
            {
                for (int i = 0; i < linesLeft; i++)
                {
                    rpOut.sendReportTextBlock(new FevTextBlock(new FevString(" "), new FevDimension(pageDataWidth,1)));
                }
            }
            FevTextBlock reportTextBlock = reportPageFooterBlock.getReportTextBlock(executionContext);
            rpOut.sendReportTextBlock(reportTextBlock);
        }
    }

    private void sendPageBreak()
    {
        rpOut.sendPageBreakMessage();
    }
}
